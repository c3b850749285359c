/*
 * Picks a push vendor for the device, registers with that vendor's SDK, and routes every token it
 * receives into PushConfiguration and RenvivexPushInterface. init reads the vendor from
 * VendorUtils and lets checkHMS replace HUAWEI with GOOGLE_PLAY or OTHER when HMS is not usable,
 * then hands off to one vendor-specific initializer. Each initializer gets its token
 * asynchronously, through a thread, an SDK callback or a Task listener, and passes it to
 * setDeviceToken or setFcmDeviceToken. The static flag sIsFcmFallbackDone is shared by init,
 * checkHMS and the FCM fallback, so once FCM has failed a second init pass no longer sends HUAWEI
 * devices to FCM.
 */
package com.renvivex.library.push.core;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.heytap.mcssdk.PushManager;
import com.heytap.mcssdk.callback.PushAdapter;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.utils.Checker;
import com.huawei.hms.utils.HMSPackageManager;
import com.huawei.hms.utils.PackageManagerHelper;
import com.renvivex.library.mc.common.Utils;
import com.renvivex.library.mc.core.MessageCenterCore;
import com.renvivex.library.push.PushConfiguration;
import com.renvivex.library.push.RenvivexPushInterface;
import com.renvivex.library.push.common.PushLog;
import com.renvivex.library.push.common.Vendor;
import com.renvivex.library.push.common.VendorUtils;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Method;

public class VendorInitUtils {
  /**
   * Only ever set to true here and never reset, so after one FCM fallback checkHMS stops choosing
   * GOOGLE_PLAY for the rest of the process.
   */
  private static boolean sIsFcmFallbackDone = false;

  private VendorInitUtils() {
  }

  /**
   * Synchronized because fcmFallbackAndInit calls it again, either on the same thread or from the
   * FCM completion listener. A configured token is stored and forwarded before any vendor is
   * asked, and a vendor token may replace it later.
   */
  public static synchronized void init(String deviceToken) {
    Context context = MessageCenterCore.getApplicationContext();
    if (!TextUtils.isEmpty(deviceToken)) {
      PushLog.fi("Use deviceToken from configuration: " + deviceToken);
      setDeviceToken(deviceToken);
    }
    Vendor vendor = VendorUtils.getVendor(context);
    PushLog.fi("Confirm vendor: " + vendor);
    vendor = checkHMS(context, vendor);
    PushLog.fi("Confirm vendor again: " + vendor);
    // A vendor whose SDK is not bundled becomes OTHER, which registers nothing. GOOGLE_PLAY is the
    // exception: it takes the fallback, so init runs again with FCM disabled.
    if (!VendorUtils.isVendorLibIncluded(vendor)) {
      if (vendor == Vendor.GOOGLE_PLAY) {
        fcmFallbackAndInit(deviceToken);
        return;
      }
      vendor = Vendor.OTHER;
    }
    PushLog.fi("Final confirm vendor: " + vendor);
    switch (vendor) {
      case HUAWEI:
        // The cast works only if MessageCenterCore holds the Application object itself.
        initHuaweiPush((Application) context);
        break;
      case OPPO:
        initOppoPush(context);
        break;
      case XIOAMI:
        initXiaomiPush(context);
        break;
      case VIVO:
        initVivo(context);
        break;
      case GOOGLE_PLAY:
        initFcm(() -> fcmFallbackAndInit(deviceToken));
        break;
      default:
        break;
    }
  }

  /**
   * The flag must be set before init runs again so that checkHMS sees it on the repeated pass.
   */
  private static void fcmFallbackAndInit(String deviceToken) {
    // Mark FCM fallback as done, disable FCM and init again
    sIsFcmFallbackDone = true;
    VendorUtils.setFcmEnable(false);
    init(deviceToken);
  }

  private static Vendor checkHMS(Context context, Vendor vendor) {
    // A nonzero result covers not installed, disabled and error alike. For example, a HUAWEI
    // device without HMS but with Google Play and the FCM library becomes GOOGLE_PLAY on the first
    // pass and OTHER after an FCM failure.
    if (vendor == Vendor.HUAWEI && isHMSAvailable(context) != 0) {
      if (VendorUtils.hasGooglePlay(context)
          && VendorUtils.isVendorLibIncluded(Vendor.GOOGLE_PLAY)
          && !sIsFcmFallbackDone) {
        vendor = Vendor.GOOGLE_PLAY;
      } else {
        vendor = Vendor.OTHER;
      }
    }
    return vendor;
  }

  // 0: available, 1: not installed, 3: disabled, -1: error
  private static int isHMSAvailable(Context context) {
    try {
      // Any throwable from these checks, including from the null check, maps to -1.
      Checker.checkNonNull(context, "context must not be null.");
      PackageManagerHelper.PackageStates hmsPackageStates = HMSPackageManager.getInstance(context).getHMSPackageStates();
      if (PackageManagerHelper.PackageStates.NOT_INSTALLED.equals(hmsPackageStates)) {
        PushLog.fe("AvailableAdapter", "HMS is not installed");
        return 1;
      }
      if (PackageManagerHelper.PackageStates.DISABLED.equals(hmsPackageStates)) {
        PushLog.fe("AvailableAdapter", "HMS is disabled");
        return 3;
      }
      return 0;
    } catch (Throwable throwable) {
      return -1;
    }
  }

  private static void initHuaweiPush(Application application) {
    PushLog.i("Init as HUAWEI push");
    // The token request runs on a new thread, so init returns before the token arrives.
    Thread thread = new Thread(() -> {
      String appId = AGConnectServicesConfig.fromContext(application).getString("client/app_id");
      try {
        String token = HmsInstanceId.getInstance(application).getToken(appId, "HCM");
        PushLog.fi("Huawei Push get token: " + token);
        // An empty token is not stored, and failures are only logged, with no retry.
        if (!TextUtils.isEmpty(token)) {
          setDeviceToken(token);
        }
      } catch (ApiException e) {
        PushLog.fe(e);
      }
    });
    thread.start();
  }

  private static void initOppoPush(Context context) {
    PushLog.i("Init as OPPO push");
    Object appKey = Utils.getMetaData(context, "OPPO_APP_KEY");
    Object appSecret = Utils.getMetaData(context, "OPPO_APP_SECRET");
    // Both meta-data values must be present; otherwise nothing is registered and the secret is
    // masked in the log.
    if (appKey != null && appSecret != null) {
      String sOppoAppKey = appKey.toString();
      String sOppoAppSecret = appSecret.toString();
      PushLog.fi("OPPO Push register with appKey: " + sOppoAppKey);
      PushManager pushManager = PushManager.getInstance();
      try {
        // Register through reflection with the OppoPushAdapter callback
        Class<?> clazz = Class.forName("com.renvivex.library.push.core.VendorInitUtils$OppoPushAdapter");
        // The register overload is found by its PushCallback parameter type, and the nested
        // adapter is created by its binary name through its no-argument constructor. Any
        // reflective failure is logged and registration is abandoned.
        Method method = PushManager.class.getMethod(
            "register", Context.class, String.class, String.class,
            Class.forName("com.heytap.mcssdk.callback.PushCallback"));
        method.invoke(pushManager, context, sOppoAppKey, sOppoAppSecret, clazz.newInstance());
      } catch (ReflectiveOperationException e) {
        PushLog.fe(e);
      }
    } else {
      PushLog.fi("Invalid OPPO Push appKey: " + appKey + ", appSecret: " + (appSecret == null ? "null" : "***"));
    }
  }

  private static void initXiaomiPush(Context context) {
    PushLog.i("Init as MI push");
    Object miAppId = Utils.getMetaData(context, "XIAOMI_APP_ID");
    Object miAppKey = Utils.getMetaData(context, "XIAOMI_APP_KEY");
    if (miAppId != null && miAppKey != null) {
      // Every "MI-" substring is removed, so the meta-data value "MI-123" becomes "123".
      String sMiAppId = miAppId.toString().replace("MI-", "");
      String sMiAppKey = miAppKey.toString().replace("MI-", "");
      MiPushClient.registerPush(context, sMiAppId, sMiAppKey);
      PushLog.fi("Xiaomi Push register with appId: "
          + sMiAppId + ", appKey: " + sMiAppKey);
    } else {
      PushLog.fe("Invalid Xiaomi Push appId: " +
          miAppId + ", appKey: " + miAppKey);
    }
  }

  private static void initVivo(Context context) {
    PushLog.i("Init as vivo push");
    PushClient client = PushClient.getInstance(context.getApplicationContext());
    try {
      client.initialize();
      // Only state 0 reads the registration id, which is forwarded without an emptiness check.
      client.turnOnPush(state -> {
        if (state != 0) {
          PushLog.fe("Turn on VIVO push failed, state: " + state);
        } else {
          String token = client.getRegId();
          setDeviceToken(token);
          PushLog.fi("VIVO Push get regId: " + token);
        }
      });
    } catch (VivoPushException e) {
      PushLog.fe(e);
    }
  }

  private static void initFcm(Runnable fallback) {
    PushLog.i("Init as FCM push");
    FirebaseMessaging.getInstance().getToken()
        .addOnCompleteListener(task -> {
          // A failed task disables FCM and runs init again. A successful but empty token is
          // ignored and does not trigger the fallback.
          if (!task.isSuccessful()) {
            PushLog.fe("Fetching FCM registration token failed", task.getException());
            fallback.run();
            return;
          }

          // Get new FCM registration token
          String token = task.getResult();
          PushLog.fi("FCM Push get token: " + token);
          if (!TextUtils.isEmpty(token)) {
            setFcmDeviceToken(token);
          }
        });
  }

  /**
   * Writes only when the token differs from the stored one. Returns false for null, storing
   * nothing, and for a repeat: with "abc" stored, an incoming "abc" gives false and no write.
   */
  private static boolean saveDeviceToken(String token) {
    if (token == null) {
      return false;
    }
    boolean isNewToken = !token.equals(PushConfiguration.getDeviceToken());
    if (isNewToken) {
      PushConfiguration.setDeviceToken(token);
      PushLog.fi("Save new vendor device token: " + token);
    }
    return isNewToken;
  }

  /**
   * Same as setDeviceToken but tags the token "fcm". The interface is notified even when the token
   * is unchanged.
   */
  static void setFcmDeviceToken(String token) {
    boolean isNewToken = saveDeviceToken(token);
    RenvivexPushInterface.setDeviceToken(token, "fcm");
    PushLog.fi("VendorInitUtils receive vendor device token: " + token + ", isNew: " + isNewToken);
  }

  /**
   * The interface is called even when saveDeviceToken returned false, including with a null token.
   */
  static void setDeviceToken(String token) {
    boolean isNewToken = saveDeviceToken(token);
    RenvivexPushInterface.setDeviceToken(token);
    PushLog.fi("VendorInitUtils receive vendor device token: " + token + ", isNew: " + isNewToken);
  }

  /**
   * initOppoPush creates this reflectively. On code 0 it stores the registration id and adds the
   * notification channel; on any other code it only logs.
   */
  static class OppoPushAdapter extends PushAdapter {
    @Override
    public void onRegister(int code, String regId) {
      if (code == 0) {
        PushLog.fi("Get OPPO Push regId: " + regId);
        setDeviceToken(regId);
        com.renvivex.library.push.common.Utils.addRenvivexNotificationChannel(MessageCenterCore.getApplicationContext());
      } else {
        PushLog.fi("Get OPPO Push regId failed");
      }
    }
  }
}
