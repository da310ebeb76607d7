/*
 * Base for a config-driven promo. It decides whether incoming events should trigger the promo, and
 * it routes a shown promo through a listener chain to the subclass's handleShow. The chain starts
 * as a proxy that passes each event on to its listeners, the first being an inner renderer; an
 * optional interceptor may wrap that proxy. show stores weak references to the activity and
 * impression counter in the renderer, then fires the impression event. The renderer turns that
 * event into handleShow plus a counter increment.
 */
package com.dradario.custoppromos.promos.promo;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dradario.custoppromos.Counter;
import com.dradario.custoppromos.CounterFactory;
import com.dradario.custoppromos.PromoConstants;
import com.dradario.custoppromos.PromoEvent;
import com.dradario.custoppromos.promos.PromoActionInterceptor;
import com.dradario.custoppromos.promos.config.PromoConfig;
import com.dradario.custoppromos.promos.eventhandlers.PromoEventHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BasePromo<T extends PromoConfig> {
	private static final String TAG = BasePromo.class.getSimpleName();
	private BasePromo<T>.PromoRenderer promoRenderer;
	protected T config;

	/**
	 * Head of the listener chain: either the proxy itself or one interceptor wrapping it. Actions
	 * are fired on this field, so replacing it reroutes every later event.
	 */
	protected ProxyActionListener listeners = new ProxyActionListenerImpl();

	protected BasePromo(T config) {
		this.config = config;
		promoRenderer = new PromoRenderer();
		// The renderer is registered first, so on each event it runs before any listener added
		// later.
		listeners.addActionListener(promoRenderer);
	}

	public void setActionInterceptor(PromoActionInterceptor actionInterceptor) {
		// An existing interceptor is unwrapped first, so a new one replaces it instead of wrapping
		// it; at most one interceptor sits in front of the proxy.
		final ProxyActionListener currentListener = isInterceptorExist()
				? ((PromoActionInterceptor) listeners).getWrapped()
				: listeners;

		actionInterceptor.setWrapped(currentListener);
		listeners = actionInterceptor;
	}

	public boolean isInterceptorExist() {
		return listeners instanceof PromoActionInterceptor;
	}

	public void addActionListener(PromoActionListener actionListener) {
		listeners.addActionListener(actionListener);
	}

	public void show(
			@NonNull Activity _activity,
			@NonNull Counter _impressionCounter,
			Map<String, String> eventParams
	) {
		// The references must be set before onShow, since the renderer reads them when the
		// impression event arrives.
		promoRenderer.inject(_activity, _impressionCounter);
		// Event parameters are merged into the config's analytics map, replacing same-named keys,
		// before listeners see the config.
		getPromoConfig().getAnalyticsParams().putAll(eventParams);
		listeners.onShow(getPromoConfig());
	}

	public boolean checkHandlers(CounterFactory counterFactory, PromoEvent... events) {
		if (!isValid()) return false;
		PromoConstants.PromoHandlersMode handlersMode = config.getPromoHandlersMode();
		List<PromoEventHandler> handlers = getPromoHandlers();
		// With no handlers the promo can never trigger.
		if (handlers == null || handlers.isEmpty()) return false;

		int clickCount = counterFactory.getClicksCounter(getPromoName()).get();
		int totalClickLimit = config.getTotalClickLimit();
		// -1 disables the limit; otherwise, e.g. a limit of 3 with 3 recorded clicks rejects the
		// promo.
		if (totalClickLimit != -1 && clickCount >= totalClickLimit) {
			Log.d(TAG, "clickCounter out of totalClickLimit");
			return false;
		}

		// Stays null until some event matches a handler, so And mode with no matching pair returns
		// false rather than true.
		Boolean finalResult = null;
		for (PromoEventHandler promoEventHandler : handlers) {
			for (PromoEvent event : events) {
				// Names match case-insensitively; a handler with no matching event is skipped, not
				// counted as failed.
				if (!event.getName().equalsIgnoreCase(promoEventHandler.getEventName())) continue;
				Counter counter = event.getCounter(counterFactory);
				boolean checkResult = promoEventHandler.check(
						event.getName(),
						event.getParams(),
						counter
				);
				Log.d("Promo", "Name = " + getPromoName()
						+ "\nchecking that " + event.getName()
						+ "\nwith current counter = " + counter.get()
						+ "\n" + promoEventHandler.getEventComparator().getName()
						+ " : " + promoEventHandler.getImpressionIndex());

				// And: the first failing check returns false. Or: the first passing check returns
				// true. When no check returns early, the result is decided after the loops.
				switch (handlersMode) {
					case And:
						finalResult = checkResult;
						if (!finalResult)
							return false;

						break;
					case Or:
						if (checkResult) {
							return true;
						}

				}

			}
		}
		// Reached as true only in And mode when at least one check ran and every one passed.
		if (handlersMode == PromoConstants.PromoHandlersMode.And && finalResult != null) {
			return true;
		}

		return false;
	}

	public String getPromoName() {
		return config.getPromoName();
	}

	@NonNull
	public T getPromoConfig() {
		return config;
	}

	public List<PromoEventHandler> getPromoHandlers() {
		// Unchecked cast of whatever list the config returns.
		return (List<PromoEventHandler>) config.getPromoHandlers();
	}

	public int getTotalImpressionsLimit() {
		return config.getTotalImpressionsLimit();
	}

	public PromoConstants.PromoHandlersMode getPromoHandlersMode() {
		return config.getPromoHandlersMode();
	}

	public PromoType getPromoType() {
		return config.getPromoType();
	}

	public int getPriority() {
		return config.getPriority();
	}

	protected PromoDetails getDetails() {
		return new PromoDetails(getPromoName(), getPromoType(), config.getAnalyticsParams());
	}

	/**
	 * Called by the renderer on an impression, with the impression count before it is incremented.
	 */
	protected abstract void handleShow(Activity activity, int impressionsCount);

	private boolean isValid() {
		return config != null;
	}

	/**
	 * Drops the interceptor, if any, restoring the proxy as head of the chain.
	 */
	private void resetActionInterceptor() {
		if (listeners instanceof PromoActionInterceptor) {
			listeners = ((PromoActionInterceptor) listeners).getWrapped();
		}
	}

	/**
	 * Turns impression events into handleShow. The references are weak, so a held promo does not
	 * keep the activity or counter alive; inject must have run before an impression reaches it.
	 */
	private class PromoRenderer extends PromoActionListener {
		WeakReference<Activity> mActivityRef;
		WeakReference<Counter> mCounterRef;

		@Override
		public void onEvent(
				@NonNull PromoEventDetails details,
				@NonNull PromoConfig config
		) {
			Log.d("PromoLib renderer:",
					"for Promo : " + BasePromo.this.getPromoName() + "onEvent : " + details.getAction().name());
			switch (details.getAction()) {
				case PROMO_IMPRESSION:
					final Activity activity = mActivityRef.get();
					final Counter impressionCounter = mCounterRef.get();
					if (activity != null && impressionCounter != null) {
						Log.d("PromoLib", "handling Show Event");
						// e.g. a counter at 2 passes 2 to handleShow and then becomes 3. If either
						// reference was cleared, nothing is shown and the count stays.
						BasePromo.this.handleShow(activity, impressionCounter.get());
						impressionCounter.increment();
					} else {
						Log.w("PromoLib", "weak references have leaked");
					}
					break;
				default:
					Log.d("PromoLib", "going to process : " + details);
					// Events whose details say the promo is not shown remove the interceptor, so
					// later events run without it unless it is set again.
					if (!details.isPromoShown()) {
						resetActionInterceptor();
					}
					break;
			}
		}

		void inject(Activity _activity, Counter _impressionCounter) {
			mActivityRef = new WeakReference<>(_activity);
			mCounterRef = new WeakReference<>(_impressionCounter);
		}
	}

	private class ProxyActionListenerImpl extends ProxyActionListener {

		List<PromoActionListener> actionListeners = new ArrayList<>();

		@Override
		public void onEvent(@NonNull PromoEventDetails details, @NonNull PromoConfig config) {
			// Listeners run in the order added; one added twice is called twice.
			for (PromoActionListener listener : actionListeners) {
				listener.onEvent(details, config);
			}
		}

		@Override
		public void addActionListener(@NonNull PromoActionListener actionListener) {
			actionListeners.add(actionListener);
		}
	}
}
