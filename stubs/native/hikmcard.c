/*
 * Stand-in for the CCA crypto card's host library: the JNI library that gives HIKM's native methods
 * their bodies. Each native forwards its arguments to the static Java method of the same name in the
 * card stand-in class cca.CcaCard (stubs/java), which does the card's work with the JDK's own crypto.
 */
#include <jni.h>
#include <stdarg.h>

static void forward(JNIEnv *env, const char *verb, int count, ...)
{
    jclass card = (*env)->FindClass(env, "cca/CcaCard");
    if (card == NULL)
        return;
    jmethodID dispatch = (*env)->GetStaticMethodID(env, card, "dispatch", "(Ljava/lang/String;[Ljava/lang/Object;)V");
    if (dispatch == NULL)
        return;
    jclass object = (*env)->FindClass(env, "java/lang/Object");
    jobjectArray args = (*env)->NewObjectArray(env, count, object, NULL);
    if (args == NULL)
        return;
    va_list ap;
    va_start(ap, count);
    for (int i = 0; i < count; i++)
        (*env)->SetObjectArrayElement(env, args, i, va_arg(ap, jobject));
    va_end(ap);
    (*env)->CallStaticVoidMethod(env, card, dispatch, (*env)->NewStringUTF(env, verb), args);
}

#define P1 jobject a1
#define P2 P1, jobject a2
#define P3 P2, jobject a3
#define P4 P3, jobject a4
#define P5 P4, jobject a5
#define P6 P5, jobject a6
#define P7 P6, jobject a7
#define P8 P7, jobject a8
#define P9 P8, jobject a9
#define P10 P9, jobject a10
#define P11 P10, jobject a11
#define P12 P11, jobject a12
#define P13 P12, jobject a13
#define P14 P13, jobject a14
#define P15 P14, jobject a15
#define P16 P15, jobject a16
#define P17 P16, jobject a17
#define P18 P17, jobject a18
#define P19 P18, jobject a19
#define P20 P19, jobject a20
#define P21 P20, jobject a21
#define P22 P21, jobject a22
#define A1 a1
#define A2 A1, a2
#define A3 A2, a3
#define A4 A3, a4
#define A5 A4, a5
#define A6 A5, a6
#define A7 A6, a7
#define A8 A7, a8
#define A9 A8, a9
#define A10 A9, a10
#define A11 A10, a11
#define A12 A11, a12
#define A13 A12, a13
#define A14 A13, a14
#define A15 A14, a15
#define A16 A15, a16
#define A17 A16, a17
#define A18 A17, a18
#define A19 A18, a19
#define A20 A19, a20
#define A21 A20, a21
#define A22 A21, a22

/* FORWARD(verb, n): the native HIKM.verb with n reference arguments (hikmNativeInteger, byte[], ...) */
#define FORWARD(verb, n) \
    JNIEXPORT void JNICALL Java_com_ibm_crypto_hdwrCCA_provider_HIKM_##verb(JNIEnv *env, jobject self, P##n) \
    { forward(env, #verb, n, A##n); }
#define FORWARD0(verb) \
    JNIEXPORT void JNICALL Java_com_ibm_crypto_hdwrCCA_provider_HIKM_##verb(JNIEnv *env, jclass self) \
    { forward(env, #verb, 0); }

FORWARD(CacheHikmNatIntFID, 1)
FORWARD0(LoadCCALibrary)
FORWARD(SetupCardInformation, 2)
FORWARD(CSFIQF, 10)
FORWARD(CSNBRNGJ, 6)
FORWARD(CSNBRNGLJ, 10)
FORWARD(CSNBKTB, 17)
FORWARD(CSNBKGNJ, 12)
FORWARD(CSNBKRCJ, 5)
FORWARD(CSNBKRWJ, 6)
FORWARD(CSNBKRDJ, 7)
FORWARD(CSNDPKBJ, 22)
FORWARD(CSNDPKGJ, 13)
FORWARD(CSNDPKIJ, 11)
FORWARD(CSNDKRCJ, 9)
FORWARD(CSNDKRDJ, 7)
FORWARD(CSNDPKXJ, 10)
FORWARD(CSNDDSGJ, 13)
FORWARD(CSNDDSVJ, 12)
FORWARD(CSNBENCJ, 13)
FORWARD(CSNBDECJ, 12)
FORWARD(CSNBSAEJ, 21)
FORWARD(CSNBSADJ, 21)
FORWARD(CSNBKEX, 8)
FORWARD(CSNBKIM, 8)
FORWARD(CSNDSYXJ, 12)
FORWARD(CSNDSYI2, 14)
FORWARD(CSNBKTR2, 14)
FORWARD(CSNBKRR2, 9)
FORWARD(CSNBT31OJ, 13)
FORWARD(CSNBT31XJ, 18)
FORWARD(CSNBT31IJ, 17)
FORWARD(CSNBT31PJ, 16)
FORWARD(CSNBT31RJ, 14)
