/*
 * NetworkingNativeLibrary: the JNI library of com.valtarex.lib.net.
 * InterfaceInfo.nativeGetAll() lists the addresses of the network interfaces.
 */
#include <jni.h>
#include <ifaddrs.h>
#include <net/if.h>
#include <netinet/in.h>
#include <string.h>
#include <sys/socket.h>

/* the raw bytes of an IPv4 or IPv6 socket address, or NULL */
static jbyteArray toBytes(JNIEnv *env, struct sockaddr *sa)
{
    const void *raw;
    jsize len;
    jbyteArray bytes;

    if (sa == NULL)
        return NULL;
    if (sa->sa_family == AF_INET) {
        raw = &((struct sockaddr_in *) sa)->sin_addr;
        len = 4;
    } else if (sa->sa_family == AF_INET6) {
        raw = &((struct sockaddr_in6 *) sa)->sin6_addr;
        len = 16;
    } else {
        return NULL;
    }
    bytes = (*env)->NewByteArray(env, len);
    if (bytes != NULL)
        (*env)->SetByteArrayRegion(env, bytes, 0, len, (const jbyte *) raw);
    return bytes;
}

JNIEXPORT jobjectArray JNICALL
Java_com_valtarex_lib_net_InterfaceInfo_nativeGetAll(JNIEnv *env, jclass cls)
{
    struct ifaddrs *list, *ifa;
    jmethodID ctor;
    jobjectArray result;
    jsize count = 0, i = 0;

    ctor = (*env)->GetMethodID(env, cls, "<init>", "([B[B[BZZZZZ)V");
    if (ctor == NULL)
        return NULL;
    if (getifaddrs(&list) != 0)
        return NULL;
    for (ifa = list; ifa != NULL; ifa = ifa->ifa_next)
        if (ifa->ifa_addr != NULL && (ifa->ifa_addr->sa_family == AF_INET
                                      || ifa->ifa_addr->sa_family == AF_INET6))
            count++;

    result = (*env)->NewObjectArray(env, count, cls, NULL);
    for (ifa = list; result != NULL && ifa != NULL; ifa = ifa->ifa_next) {
        unsigned int flags = ifa->ifa_flags;
        jobject info;

        if (ifa->ifa_addr == NULL || (ifa->ifa_addr->sa_family != AF_INET
                                      && ifa->ifa_addr->sa_family != AF_INET6))
            continue;
        info = (*env)->NewObject(env, cls, ctor,
            toBytes(env, ifa->ifa_addr),
            (flags & IFF_BROADCAST) ? toBytes(env, ifa->ifa_broadaddr) : NULL,
            toBytes(env, ifa->ifa_netmask),
            (jboolean) ((flags & IFF_UP) != 0),
            (jboolean) ((flags & IFF_BROADCAST) != 0),
            (jboolean) ((flags & IFF_LOOPBACK) != 0),
            (jboolean) ((flags & IFF_POINTOPOINT) != 0),
            (jboolean) ((flags & IFF_MULTICAST) != 0));
        if (info == NULL)
            break;
        (*env)->SetObjectArrayElement(env, result, i++, info);
        (*env)->DeleteLocalRef(env, info);
    }
    freeifaddrs(list);
    return result;
}
