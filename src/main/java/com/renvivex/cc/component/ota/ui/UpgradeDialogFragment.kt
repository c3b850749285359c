/*
 * Shows an upgrade prompt as a dialog pinned to the bottom of the screen at full width, listing
 * upgrade notes in either an optional or a forced mode. Callers configure it through the nested
 * Builder, whose show copies the listeners, the version data and the force flag straight into a
 * new fragment's fields and adds it under the tag "upgrade". Those fields are read later by
 * onCreateView, onCreateDialog and the click handlers, so they must be set before the fragment is
 * created. In forced mode the dialog cannot be cancelled, the notes list is hidden, OK leaves the
 * dialog open and cancel ends the process.
 */
package com.renvivex.cc.component.ota.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvivex.cc.R
import com.renvivex.cc.repository.model.VersionBO
import kotlin.system.exitProcess

/**
 * 升级弹框
 */
class UpgradeDialogFragment : DialogFragment() {

    companion object {
        /**
         * Tag under which Builder.show adds the dialog to the fragment manager.
         */
        private const val TAG = "upgrade"
    }

    /**
     * Host activity captured in onAttach; onCreateView inflates the layout with it, so it is only
     * valid from attach onwards.
     */
    private lateinit var mActivity: Activity

    /**
     * 升级按钮，立即更新
     */
    private lateinit var mOKTextView: TextView

    /**
     * 取消按钮
     */
    private lateinit var mCancelTextView: TextView

    /**
     * 升级信息列表
     */
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: UpgradeInfoListAdapter

    /**
     * Set only by Builder.show; when null, onCreateView creates no adapter and the notes list
     * shows nothing.
     */
    private var mVersionBO: VersionBO? = null

    private var mOnDismissListener: OnDismissListener? = null
    private var mOnOKActionListener: OnActionListener? = null
    private var mOnCancelActionListener: OnActionListener? = null

    /**
     * Set once by Builder.show before the fragment is added, then read by onCreateView,
     * onCreateDialog, the key listener and the click handlers.
     */
    private var mIsForceUpgrade = false

    interface OnDismissListener {
        fun onDismiss(dialog: DialogInterface)
    }

    interface OnActionListener {
        fun onAction()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = requireActivity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment restored after its host was recreated has lost the options and listeners that
        // Builder.show gave it; the host shows a new one, so the restored one goes.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutView = LayoutInflater.from(mActivity).inflate(R.layout.upgrade_dialog, container, false)

        mOKTextView = layoutView.findViewById(R.id.upgrade_dialog_ok_tv)
        mCancelTextView = layoutView.findViewById(R.id.upgrade_dialog_cancel_tv)

        mRecyclerView = layoutView.findViewById(R.id.upgrade_info_lv)
        val versionBO = mVersionBO
        if (versionBO != null) {
            // The adapter takes upgradeContent as it is; a null or empty list gives zero rows.
            mAdapter = UpgradeInfoListAdapter(requireContext(), versionBO.upgradeContent)
            mRecyclerView.layoutManager = LinearLayoutManager(requireContext())
            mRecyclerView.adapter = mAdapter
        }
        // Forced mode swaps the title and button texts, reveals the force tip and hides the notes
        // list, so only the tip explains the upgrade.
        if (mIsForceUpgrade) {
            layoutView.findViewById<TextView>(R.id.upgrade_dialog_title_tv).setText(R.string.upgrade_dialog_force_title)
            layoutView.findViewById<TextView>(R.id.upgrade_dialog_force_tip_tv).visibility = View.VISIBLE

            mRecyclerView.visibility = View.GONE
            mOKTextView.setText(R.string.upgrade_dialog_force_ok_btn)
            mCancelTextView.setText(R.string.upgrade_dialog_force_cancel_btn)
        }
        // Listeners are attached after the texts are chosen; setListener reads mIsForceUpgrade to
        // pick what the cancel button does.
        setListener()
        return layoutView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.base_dialog_upgrade)
        // Cancelling and touching outside are disabled only in forced mode; the key listener below
        // also keeps the back key from closing it.
        dialog.setCancelable(!mIsForceUpgrade)
        dialog.setCanceledOnTouchOutside(!mIsForceUpgrade)
        // Swallow the back key while a forced upgrade is shown
        dialog.setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK && mIsForceUpgrade
        }

        val window = dialog.window
        // The transparent window background lets the layout's own background show, and the
        // attributes below anchor the dialog to the bottom at full width with its height fitted to
        // the content.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = lp
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Every dismissal, whichever button or cancel caused it, is forwarded to the listener
        // given to the Builder.
        mOnDismissListener?.onDismiss(dialog)
    }

    private fun setListener() {
        if (mIsForceUpgrade) {
            // In forced mode, declining runs the cancel callback, dismisses, then ends the process
            // with status 0, so the callback has to finish its work before it returns.
            mCancelTextView.setOnClickListener {
                mOnCancelActionListener?.onAction()
                dismissAllowingStateLoss()
                exitProcess(0)
            }
        } else {
            mCancelTextView.setOnClickListener {
                mOnCancelActionListener?.onAction()
                dismissAllowingStateLoss()
            }
        }

        // OK always notifies the listener first; in forced mode the dialog then stays open, so the
        // user cannot get past it.
        mOKTextView.setOnClickListener {
            upgradeRightNow()
            if (!mIsForceUpgrade) {
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * 立即升级
     */
    private fun upgradeRightNow() {
        mOnOKActionListener?.onAction()
    }

    class Builder(context: FragmentActivity) {

        /**
         * The fragment manager is taken from the activity when the Builder is constructed, and
         * show commits into it.
         */
        private val frameManager = context.supportFragmentManager

        private var dismissListener: UpgradeDialogFragment.OnDismissListener? = null

        private var okActionListener: UpgradeDialogFragment.OnActionListener? = null

        private var cancelActionListener: UpgradeDialogFragment.OnActionListener? = null

        private var versionBO: VersionBO? = null

        private var isForceUpgrade = false

        fun setOnDismissListener(listener: UpgradeDialogFragment.OnDismissListener): UpgradeDialogFragment.Builder {
            dismissListener = listener
            return this
        }

        fun setOnOKActionListener(listener: UpgradeDialogFragment.OnActionListener): UpgradeDialogFragment.Builder {
            this.okActionListener = listener
            return this
        }

        fun setOnCancelActionListener(listener: UpgradeDialogFragment.OnActionListener): UpgradeDialogFragment.Builder {
            this.cancelActionListener = listener
            return this
        }

        fun setVersionEntity(versionBO: VersionBO?): UpgradeDialogFragment.Builder {
            this.versionBO = versionBO
            return this
        }

        fun setForceUpgrade(force: Boolean): UpgradeDialogFragment.Builder {
            this.isForceUpgrade = force
            return this
        }

        /**
         * Each call creates a new fragment, so calling show twice adds two dialogs under the same
         * tag; the fields are assigned before the transaction so they are in place when the
         * fragment's lifecycle runs.
         */
        fun show(): UpgradeDialogFragment {
            val transaction = frameManager.beginTransaction()
            val dialog = UpgradeDialogFragment()
            dialog.mOnDismissListener = dismissListener
            dialog.mOnOKActionListener = okActionListener
            dialog.mOnCancelActionListener = cancelActionListener
            dialog.mVersionBO = versionBO
            dialog.mIsForceUpgrade = isForceUpgrade
            transaction.add(dialog, TAG)
            // commitAllowingStateLoss lets show run even after the host's state has been saved;
            // the commit is scheduled rather than run at once, so the returned fragment may not be
            // attached yet.
            transaction.commitAllowingStateLoss()
            return dialog
        }
    }
}
