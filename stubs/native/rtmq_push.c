/*
 * Stand-in for the rtmq push native library (librtmq_push), which com.renvivex.rtmq.push.jni.RtmqPush
 * loads. It is not that library: each native method of RtmqPush that the app calls is forwarded to
 * the static Java method of the same name and signature in com.renvivex.rtmq.push.jni.NativePush
 * (stubs/), which works against the in-process message-center stand-in. Built by gcc in
 * build-support/prepare.sh.
 */
#include <jni.h>

#define CLS "com/renvivex/rtmq/push/jni/NativePush"
#define BASE "Lcom/renvivex/rtmq/base/jni/BaseResponse;"
#define NAME(n) Java_com_renvivex_rtmq_push_jni_RtmqPush_##n

static jmethodID find(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, CLS);
    return *cls == NULL ? NULL : (*env)->GetStaticMethodID(env, *cls, name, sig);
}

/* A native returning a value: jret NAME(n)(params) { return NativePush.n(args); } */
#define FWD(jret, call, n, sig, params, ...) \
    JNIEXPORT jret JNICALL NAME(n) params { \
        jclass cls; jmethodID m = find(env, &cls, #n, sig); \
        return m == NULL ? 0 : (*env)->call(env, cls, m, ##__VA_ARGS__); \
    }
#define FWD_VOID(n, sig, params, ...) \
    JNIEXPORT void JNICALL NAME(n) params { \
        jclass cls; jmethodID m = find(env, &cls, #n, sig); \
        if (m != NULL) (*env)->CallStaticVoidMethod(env, cls, m, ##__VA_ARGS__); \
    }
#define P0 (JNIEnv *env, jobject self)

FWD_VOID(stopPush, "()V", P0)
FWD_VOID(resumePush, "()V", P0)
FWD(jboolean, CallStaticBooleanMethod, isPushStopped, "()Z", P0)
FWD_VOID(setPushCallbackObserver, "(Lcom/renvivex/rtmq/push/jni/IPushCallbackObserver;)V",
         (JNIEnv *env, jobject self, jobject o), o)
FWD_VOID(setPushObserver, "(Lcom/renvivex/rtmq/push/jni/IPushObserver;)V",
         (JNIEnv *env, jobject self, jobject o), o)
FWD(jobject, CallStaticObjectMethod, openMessage, "(J)" BASE, (JNIEnv *env, jobject self, jlong id), id)
FWD(jobject, CallStaticObjectMethod, setPushInfo, "(Ljava/util/TreeMap;)" BASE,
    (JNIEnv *env, jobject self, jobject map), map)
FWD(jobject, CallStaticObjectMethod, getAlias, "()Lcom/renvivex/rtmq/push/jni/AliasResponse;", P0)
FWD(jobject, CallStaticObjectMethod, setAlias, "(Ljava/lang/String;)" BASE,
    (JNIEnv *env, jobject self, jstring s), s)
FWD(jobject, CallStaticObjectMethod, deleteAlias, "()" BASE, P0)
FWD(jobject, CallStaticObjectMethod, getTags, "()Lcom/renvivex/rtmq/push/jni/TagResponse;", P0)
FWD(jobject, CallStaticObjectMethod, setTags, "([Ljava/lang/String;)" BASE,
    (JNIEnv *env, jobject self, jobjectArray a), a)
FWD(jobject, CallStaticObjectMethod, addTags, "([Ljava/lang/String;)" BASE,
    (JNIEnv *env, jobject self, jobjectArray a), a)
FWD(jobject, CallStaticObjectMethod, deleteTags, "([Ljava/lang/String;)" BASE,
    (JNIEnv *env, jobject self, jobjectArray a), a)
FWD(jobject, CallStaticObjectMethod, cleanTags, "()" BASE, P0)
