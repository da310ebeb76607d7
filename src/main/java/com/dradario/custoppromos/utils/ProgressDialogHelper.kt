/*
 * Shows a dialog inflated from the progress_bar layout and keeps a reference to it, so a later
 * hide call can dismiss it.
 */
package com.dradario.custoppromos.utils

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import com.dradario.custoppromos.R

internal class ProgressDialogHelper {

    private var activeDialog: Dialog? = null

    @SuppressLint("InflateParams")
    fun show(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.progress_bar, null)

        val dialog = Dialog(context, R.style.ProgressDialogStyle)
        dialog.setContentView(dialogView)
        // Back presses don't close it, so only hide removes it.
        dialog.setCancelable(false)
        dialog.show()
        activeDialog = dialog
    }

    fun hide() {
        activeDialog?.dismiss()
        // Clearing the reference turns further hide calls into no-ops.
        activeDialog = null
    }
}
