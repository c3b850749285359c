/*
 * Acts as the entry screen that gates the app on privacy-protocol consent. If consent is already
 * stored, onCreate opens the Flutter main activity and finishes at once. Otherwise it shows a
 * bottom sheet that cannot be dismissed, with its agreement titles turned into links. Tapping OK
 * stores consent, starts the SDKs, opens the main activity and finishes. Tapping Cancel terminates
 * the whole process.
 */
package com.renvivex.cc.component.launch

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renvivex.cc.R
import com.renvivex.cc.container.flutter.main.FlutterMainActivity
import com.renvivex.cc.helper.SDKInitializeHelper
import com.renvivex.cc.repository.config.ConfigFlutterInfo
import com.renvivex.cc.widget.StyleableURLSpan
import kotlin.system.exitProcess

class LaunchActivity : ComponentActivity() {
    /**
     * Set only inside showBottomSheetDialog. Both the dialog and the views stay null when consent
     * was already given.
     */
    private var userAgreementDialog: BottomSheetDialog? = null
    private var contentTextView: TextView? = null
    private var spanTextView: TextView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (ConfigFlutterInfo.getInstance().hasAgreePrivacyProtocol()) {
            launchMainActivity()
            finish()
        } else {
            showBottomSheetDialog()
        }
    }

    private fun showBottomSheetDialog() {
        // Any exception while inflating or setting up the dialog is caught and ignored, and no
        // dialog appears.
        try {
            val view = LayoutInflater.from(this).inflate(R.layout.user_agreement_dialog, null)
            spanTextView = view.findViewById(R.id.user_agreement_dialog_span_tv)
            // Must follow the assignment of spanTextView, because setSpannableString writes its
            // text and movement method.
            setSpannableString()
            contentTextView = view.findViewById(R.id.user_agreement_dialog_content_tv)
            contentTextView?.movementMethod = ScrollingMovementMethod.getInstance()
            val okTv = view.findViewById<TextView>(R.id.user_agreement_dialog_ok_tv)
            val cancelTv = view.findViewById<TextView>(R.id.user_agreement_dialog_cancel_tv)
            okTv.setOnClickListener {
                // Consent is saved before the SDKs start and before navigation, so the next launch
                // skips the dialog.
                ConfigFlutterInfo.getInstance().setAgreePrivacyProtocol()
                SDKInitializeHelper.start()
                userAgreementDialog?.dismiss()
                launchMainActivity()
                finish()
            }
            cancelTv.setOnClickListener {
                // Ends the entire process with status 0, not just this activity.
                exitProcess(0)
            }
            userAgreementDialog = BottomSheetDialog(this, R.style.BottomSheetDialogStyle)
            // Back presses and outside touches cannot close the sheet, so the user must pick OK or
            // Cancel.
            userAgreementDialog?.setCancelable(false)
            userAgreementDialog?.setContentView(view)
            // Clears the default background of the sheet container so only the layout's own
            // background shows.
            userAgreementDialog?.window?.findViewById<View>(R.id.design_bottom_sheet)
                ?.setBackgroundColor(0x00000000)
            userAgreementDialog?.show()
        } catch (ex: java.lang.Exception) {
        }
    }

    private fun setSpannableString() {
        val spanStr = getString(R.string.user_agreement_dialog_span)
        val spannableStringBuilder = SpannableStringBuilder(spanStr)
        // Each title links only if it appears verbatim in the string resource. Otherwise
        // anchorLinkText adds no span for it.
        anchorLinkText(
            spanStr,
            spannableStringBuilder,
            "《隐私协议》",
            "https://account.example/agreement?appCode=demo-app&type=0&index=0"
        )
        anchorLinkText(
            spanStr,
            spannableStringBuilder,
            "《用户协议》",
            "https://account.example/agreement?appCode=demo-app&type=1&index=0"
        )
        anchorLinkText(
            spanStr,
            spannableStringBuilder,
            "《示例应用收集个人信息清单》",
            "https://account.example/agreement?appCode=demo-app&type=1&index=1"
        )
        anchorLinkText(
            spanStr,
            spannableStringBuilder,
            "《示例应用与第三方共享个人信息清单》",
            "https://account.example/agreement?appCode=demo-app&type=1&index=2"
        )
        anchorLinkText(
            spanStr,
            spannableStringBuilder,
            "《儿童个人信息保护政策》",
            "https://account.example/agreement?appCode=demo-app&type=1&index=5"
        )
        spanTextView?.text = spannableStringBuilder
        // Without LinkMovementMethod the URL spans would be drawn but would not respond to taps.
        spanTextView?.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun launchMainActivity() {
        val intent = Intent(this, FlutterMainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    private fun anchorLinkText(
        strContent: String,
        ssb: SpannableStringBuilder,
        partStr: String,
        partUrl: String
    ) {
        // Empty inputs add no span.
        if (TextUtils.isEmpty(partStr) || TextUtils.isEmpty(partUrl)) {
            return
        }
        // Only the first occurrence is linked. For example, a title of length 6 found at index 2
        // spans 2 to 8, end exclusive. A missing title gives start -1, which fails the range
        // check.
        val start = strContent.indexOf(partStr)
        val end = start + partStr.length
        if (start in 0..end) {
            val urlSpan = StyleableURLSpan(partUrl)
            ssb.setSpan(urlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
