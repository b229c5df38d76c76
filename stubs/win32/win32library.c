/*
 * Stand-in for the Windows native library of com.valtarex.lib.win32.Win32Library.
 * Windows is that library's host and is absent here: this plain stand-in lets the
 * Java side run. The work area is a fixed 1024x768 desktop, special folders are
 * folders under $HOME, and the default browser is $BROWSER (else xdg-open).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL
Java_com_valtarex_lib_win32_Win32Library_GetDesktopWorkArea(JNIEnv *env, jobject self)
{
    /* "left;top;right;bottom" */
    return (*env)->NewStringUTF(env, "0;0;1024;768");
}

JNIEXPORT jstring JNICALL
Java_com_valtarex_lib_win32_Win32Library_GetSpecialFolderPath(JNIEnv *env, jobject self, jint folder)
{
    const char *home = getenv("HOME");
    const char *sub;
    char path[4096];

    switch (folder) {
    case 0x00: /* CSIDL_DESKTOP */
    case 0x10: /* CSIDL_DESKTOPDIRECTORY */
        sub = "/Desktop";
        break;
    case 0x05: /* CSIDL_PERSONAL */
        sub = "/Documents";
        break;
    case 0x1a: /* CSIDL_APPDATA */
    case 0x1c: /* CSIDL_LOCAL_APPDATA */
        sub = "/.config";
        break;
    default:
        sub = "";
        break;
    }
    snprintf(path, sizeof path, "%s%s", home != NULL ? home : "", sub);
    return (*env)->NewStringUTF(env, path);
}

JNIEXPORT jstring JNICALL
Java_com_valtarex_lib_win32_Win32Library_GetDefaultBrowser(JNIEnv *env, jobject self)
{
    const char *browser = getenv("BROWSER");
    return (*env)->NewStringUTF(env, browser != NULL ? browser : "xdg-open");
}
