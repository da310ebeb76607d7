/*
 * Contract for a "more apps" screen: the Listener receives app list, selection, title, progress,
 * product click and start/finish events, and the Presenter gives the title, a refresh and indexed
 * access to apps. Holder is a private-constructor singleton exposed as HOLDER.
 */
package com.dradario.moreapps;

import com.dradario.moreapps.model.entity.AppModel;

import java.util.List;

public interface MoreAppsContract {
    Holder HOLDER = Holder.INSTANCE;

    interface Listener {

        void onAppsLoaded(List<AppModel> apps);

        void onAppSelected(int index);

        void onTitleLoaded(String title);

        void onProgress(int progress);

        void onProductClicked(String productId);

        void onFinish();

        void onStart();
    }

    interface Presenter {
        String getTitle();

        void refresh();

        AppModel getApp(int index);

        List<AppModel> getApps();

    }

    final class Holder {
        static final Holder INSTANCE = new Holder();

        private Holder() {
        }
    }
}
