/*
 * Stand-in for the phone's native library "projectmenu".
 *
 * The real library talks to the modem, NV memory and lights; these machines have none of them.
 * Here the device's state is one small text file per item in the folder named by the environment
 * variable PROJECTMENU_DEVICE (the current folder when unset). A getter reads its item and, when
 * the item is missing, answers like a failing device: NULL, -1 or false. A setter writes its item
 * and answers true, so a getter after its setter returns what was set. Only the methods that the
 * app calls are implemented; the other native methods stay unresolved.
 */
#include <jni.h>
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define FN(name) Java_com_android_huawei_projectmenu_ProjectMenu_##name

#define PATH_LEN 4096
#define NAME_LEN 256
#define ITEM_LEN 8192
#define NV175_LENGTH 100

static const char *device_dir(void)
{
    const char *dir = getenv("PROJECTMENU_DEVICE");

    return (dir != NULL && dir[0] != '\0') ? dir : ".";
}

/* Reads a whole file into buf, without its trailing newlines. NULL when it cannot be read. */
static char *read_file(const char *path, char *buf, size_t size)
{
    FILE *f = fopen(path, "r");
    size_t n;

    if (f == NULL)
        return NULL;
    n = fread(buf, 1, size - 1, f);
    fclose(f);
    while (n > 0 && (buf[n - 1] == '\n' || buf[n - 1] == '\r'))
        n--;
    buf[n] = '\0';
    return buf;
}

static char *read_item(const char *name, char *buf, size_t size)
{
    char path[PATH_LEN];

    snprintf(path, sizeof(path), "%s/%s", device_dir(), name);
    return read_file(path, buf, size);
}

/* Writes text and a newline to an item: mode "w" replaces the item, "a" appends to it. */
static jboolean write_item(const char *name, const char *text, const char *mode)
{
    char path[PATH_LEN];
    FILE *f;
    int ok;

    snprintf(path, sizeof(path), "%s/%s", device_dir(), name);
    f = fopen(path, mode);
    if (f == NULL)
        return JNI_FALSE;
    ok = fprintf(f, "%s\n", text) >= 0;
    ok = (fclose(f) == 0) && ok;
    return ok ? JNI_TRUE : JNI_FALSE;
}

static jint read_int(const char *name)
{
    char buf[64];

    return read_item(name, buf, sizeof(buf)) != NULL ? atoi(buf) : -1;
}

static jboolean write_int(const char *name, int value)
{
    char buf[32];

    snprintf(buf, sizeof(buf), "%d", value);
    return write_item(name, buf, "w");
}

static jstring read_string(JNIEnv *env, const char *name)
{
    char buf[ITEM_LEN];

    if (read_item(name, buf, sizeof(buf)) == NULL)
        return NULL;
    return (*env)->NewStringUTF(env, buf);
}

static jboolean write_string(JNIEnv *env, const char *name, jstring text, const char *mode)
{
    const char *s;
    jboolean ok;

    if (text == NULL || (s = (*env)->GetStringUTFChars(env, text, NULL)) == NULL)
        return JNI_FALSE;
    ok = write_item(name, s, mode);
    (*env)->ReleaseStringUTFChars(env, text, s);
    return ok;
}

/* Reads the item <base>_<suffix>, where suffix is a Java string such as a modem name. */
static jstring read_string_for(JNIEnv *env, const char *base, jstring suffix)
{
    char name[NAME_LEN];
    const char *s;

    if (suffix == NULL || (s = (*env)->GetStringUTFChars(env, suffix, NULL)) == NULL)
        return NULL;
    snprintf(name, sizeof(name), "%s_%s", base, s);
    (*env)->ReleaseStringUTFChars(env, suffix, s);
    return read_string(env, name);
}

/* Sets a static String field of ProjectMenu from an item. False when the item is missing. */
static jboolean read_into_field(JNIEnv *env, jclass cls, const char *name, const char *field)
{
    char buf[ITEM_LEN];
    jfieldID id;
    jstring value;

    if (read_item(name, buf, sizeof(buf)) == NULL)
        return JNI_FALSE;
    id = (*env)->GetStaticFieldID(env, cls, field, "Ljava/lang/String;");
    if (id == NULL || (value = (*env)->NewStringUTF(env, buf)) == NULL)
        return JNI_FALSE;
    (*env)->SetStaticObjectField(env, cls, id, value);
    (*env)->DeleteLocalRef(env, value);
    return JNI_TRUE;
}

/* Lights */

JNIEXPORT jint JNICALL FN(init_1native_1test)(JNIEnv *env, jclass cls)
{
    return 1;
}

JNIEXPORT void JNICALL FN(setLight_1native_1test)(JNIEnv *env, jclass cls, jint handle,
        jint light, jint color, jint flashMode, jint onMs, jint offMs, jint brightnessMode)
{
    char name[NAME_LEN];

    snprintf(name, sizeof(name), "light_%d", light);
    write_int(name, color & 0xff);
}

JNIEXPORT void JNICALL FN(setLightTest)(JNIEnv *env, jclass cls, jint type)
{
    write_int("flash_light", type);
}

/* PA aging */

JNIEXPORT jint JNICALL FN(getPAStatus)(JNIEnv *env, jclass cls)
{
    return read_int("pa_status");
}

JNIEXPORT jboolean JNICALL FN(setPAStatus)(JNIEnv *env, jclass cls, jint status)
{
    return write_int("pa_status", status);
}

JNIEXPORT jint JNICALL FN(getPAStatusForMate)(JNIEnv *env, jclass cls)
{
    return read_int("pa_status_mate");
}

JNIEXPORT jboolean JNICALL FN(setPAStatusForMate)(JNIEnv *env, jclass cls, jint status)
{
    return write_int("pa_status_mate", status);
}

/* Network */

JNIEXPORT jstring JNICALL FN(getNetworkStatus)(JNIEnv *env, jclass cls, jstring modem)
{
    return read_string_for(env, "network_status", modem);
}

JNIEXPORT jstring JNICALL FN(getSignalQuality)(JNIEnv *env, jclass cls, jstring radio)
{
    return read_string_for(env, "signal_quality", radio);
}

JNIEXPORT jstring JNICALL FN(getHSPAInfo)(JNIEnv *env, jclass cls, jstring radio)
{
    return read_string_for(env, "hspa_info", radio);
}

JNIEXPORT jboolean JNICALL FN(setNetworkMode)(JNIEnv *env, jclass cls, jint mode)
{
    return write_int("network_mode", mode);
}

JNIEXPORT jint JNICALL FN(serviceDomainGetting)(JNIEnv *env, jclass cls)
{
    return read_int("service_domain");
}

JNIEXPORT jboolean JNICALL FN(serviceDomainSetting)(JNIEnv *env, jclass cls, jint value)
{
    return write_int("service_domain", value);
}

JNIEXPORT jint JNICALL FN(getSimLockStatus)(JNIEnv *env, jclass cls)
{
    return read_int("sim_lock_status");
}

JNIEXPORT jboolean JNICALL FN(lockFreq)(JNIEnv *env, jclass cls, jint freq)
{
    return write_int("lock_freq", freq);
}

JNIEXPORT jboolean JNICALL FN(lockCdmaFreq)(JNIEnv *env, jclass cls, jstring band)
{
    return write_string(env, "lock_cdma_freq", band, "w");
}

/* Appends the command to at_commands; AT^CLTEROAMALLOW=n also sets lte_roam_status to n. */
JNIEXPORT jboolean JNICALL FN(setStateByBalongAt)(JNIEnv *env, jclass cls, jstring command)
{
    static const char roam[] = "AT^CLTEROAMALLOW=";
    const char *s;
    jboolean ok;

    if (command == NULL || (s = (*env)->GetStringUTFChars(env, command, NULL)) == NULL)
        return JNI_FALSE;
    ok = write_item("at_commands", s, "a");
    if (ok && strncasecmp(s, roam, sizeof(roam) - 1) == 0)
        ok = write_item("lte_roam_status", s + sizeof(roam) - 1, "w");
    (*env)->ReleaseStringUTFChars(env, command, s);
    return ok;
}

JNIEXPORT jint JNICALL FN(getLteRoamStatus)(JNIEnv *env, jclass cls)
{
    return read_int("lte_roam_status");
}

JNIEXPORT jboolean JNICALL FN(initPLMN)(JNIEnv *env, jclass cls)
{
    char buf[ITEM_LEN];
    char *line, *rest;
    jclass list_cls, sb_cls;
    jmethodID add, sb_init, list_init;
    jfieldID id;
    jobject list, sb;
    jstring text;

    if (read_item("plmn", buf, sizeof(buf)) == NULL)
        return JNI_FALSE;
    id = (*env)->GetStaticFieldID(env, cls, "mListPlmn", "Ljava/util/ArrayList;");
    list_cls = (*env)->FindClass(env, "java/util/ArrayList");
    sb_cls = (*env)->FindClass(env, "java/lang/StringBuilder");
    if (id == NULL || list_cls == NULL || sb_cls == NULL)
        return JNI_FALSE;
    add = (*env)->GetMethodID(env, list_cls, "add", "(Ljava/lang/Object;)Z");
    list_init = (*env)->GetMethodID(env, list_cls, "<init>", "()V");
    sb_init = (*env)->GetMethodID(env, sb_cls, "<init>", "(Ljava/lang/String;)V");
    if (add == NULL || list_init == NULL || sb_init == NULL)
        return JNI_FALSE;
    list = (*env)->GetStaticObjectField(env, cls, id);
    if (list == NULL) {
        if ((list = (*env)->NewObject(env, list_cls, list_init)) == NULL)
            return JNI_FALSE;
        (*env)->SetStaticObjectField(env, cls, id, list);
    }
    /* one "type,id,name" line per entry; blank lines are skipped */
    for (line = strtok_r(buf, "\r\n", &rest); line != NULL; line = strtok_r(NULL, "\r\n", &rest)) {
        if ((text = (*env)->NewStringUTF(env, line)) == NULL)
            return JNI_FALSE;
        if ((sb = (*env)->NewObject(env, sb_cls, sb_init, text)) == NULL)
            return JNI_FALSE;
        (*env)->CallBooleanMethod(env, list, add, sb);
        (*env)->DeleteLocalRef(env, sb);
        (*env)->DeleteLocalRef(env, text);
        if ((*env)->ExceptionCheck(env))
            return JNI_FALSE;
    }
    return JNI_TRUE;
}

/* SIM card mode: the digit that ends the command, as in at^cqst=1, AT+EVSIM=0, AT^RWNV=855,1,01 */

JNIEXPORT jint JNICALL FN(getCardMode)(JNIEnv *env, jclass cls, jstring modem)
{
    return read_int("card_mode");
}

JNIEXPORT jboolean JNICALL FN(setCardMode)(JNIEnv *env, jclass cls, jstring command)
{
    const char *s;
    size_t n;
    int digit;

    if (command == NULL || (s = (*env)->GetStringUTFChars(env, command, NULL)) == NULL)
        return JNI_FALSE;
    n = strlen(s);
    digit = (n > 0 && isdigit((unsigned char)s[n - 1])) ? s[n - 1] - '0' : -1;
    (*env)->ReleaseStringUTFChars(env, command, s);
    return digit >= 0 ? write_int("card_mode", digit) : JNI_FALSE;
}

/* Versions */

JNIEXPORT jstring JNICALL FN(getSHVersion)(JNIEnv *env, jclass cls, jint flag)
{
    char name[NAME_LEN];

    snprintf(name, sizeof(name), "sh_version_%d", flag);
    return read_string(env, name);
}

JNIEXPORT jstring JNICALL FN(getSHVersionWapper)(JNIEnv *env, jclass cls, jint type, jstring modem)
{
    char base[NAME_LEN];

    snprintf(base, sizeof(base), "sh_version_%d", type);
    return read_string_for(env, base, modem);
}

/* Hardware information */

JNIEXPORT jstring JNICALL FN(readHWBoardID)(JNIEnv *env, jclass cls)
{
    return read_string(env, "readHWBoardID");
}

JNIEXPORT jstring JNICALL FN(getBoardInfo)(JNIEnv *env, jclass cls)
{
    return read_string(env, "getBoardInfo");
}

JNIEXPORT jstring JNICALL FN(readLCDID)(JNIEnv *env, jclass cls)
{
    return read_string(env, "readLCDID");
}

JNIEXPORT jstring JNICALL FN(readBoardID)(JNIEnv *env, jclass cls)
{
    return read_string(env, "readBoardID");
}

JNIEXPORT jstring JNICALL FN(getCompassInfo)(JNIEnv *env, jclass cls)
{
    return read_string(env, "getCompassInfo");
}

JNIEXPORT jstring JNICALL FN(getGsensorInfo)(JNIEnv *env, jclass cls)
{
    return read_string(env, "getGsensorInfo");
}

JNIEXPORT jstring JNICALL FN(getCamSensorInfo)(JNIEnv *env, jclass cls)
{
    return read_string(env, "getCamSensorInfo");
}

JNIEXPORT jstring JNICALL FN(getTouchScreenTypeInfo)(JNIEnv *env, jclass cls)
{
    return read_string(env, "getTouchScreenTypeInfo");
}

JNIEXPORT jstring JNICALL FN(get_1sninfo)(JNIEnv *env, jclass cls)
{
    return read_string(env, "get_sninfo");
}

/* NV items */

JNIEXPORT jboolean JNICALL FN(readNv114)(JNIEnv *env, jclass cls)
{
    return read_into_field(env, cls, "nv114", "m_nv114");
}

/* Writes text, cut or space-padded to length, at offset into the 100-character nv175. */
JNIEXPORT jboolean JNICALL FN(writeNV175)(JNIEnv *env, jclass cls, jstring text, jint offset,
        jint length)
{
    char nv[ITEM_LEN];
    const char *s;
    size_t n;
    int i;

    if (text == NULL || offset < 0 || length < 0 || offset + length > NV175_LENGTH)
        return JNI_FALSE;
    if (read_item("nv175", nv, sizeof(nv)) == NULL)
        nv[0] = '\0';
    for (n = strlen(nv); n < NV175_LENGTH; n++)
        nv[n] = ' ';
    nv[NV175_LENGTH] = '\0';
    if ((s = (*env)->GetStringUTFChars(env, text, NULL)) == NULL)
        return JNI_FALSE;
    n = strlen(s);
    for (i = 0; i < length; i++)
        nv[offset + i] = (size_t)i < n ? s[i] : ' ';
    (*env)->ReleaseStringUTFChars(env, text, s);
    return write_item("nv175", nv, "w");
}

JNIEXPORT jboolean JNICALL FN(readNVThemeColor)(JNIEnv *env, jclass cls)
{
    return read_into_field(env, cls, "theme_color", "m_nvcolor");
}

JNIEXPORT jboolean JNICALL FN(writeNVThemeColor)(JNIEnv *env, jclass cls, jstring color)
{
    return write_string(env, "theme_color", color, "w");
}

/* AT lock: 0 on (open), 1 off (closed); closing needs at_lock_password */

JNIEXPORT jint JNICALL FN(getATLockStatus)(JNIEnv *env, jclass cls)
{
    return read_int("at_lock");
}

JNIEXPORT jboolean JNICALL FN(setATLockOpen)(JNIEnv *env, jclass cls)
{
    return write_int("at_lock", 0);
}

JNIEXPORT jboolean JNICALL FN(setATLockClose)(JNIEnv *env, jclass cls, jstring password)
{
    char expected[NAME_LEN];
    const char *s;
    int match;

    if (password == NULL || read_item("at_lock_password", expected, sizeof(expected)) == NULL)
        return JNI_FALSE;
    if ((s = (*env)->GetStringUTFChars(env, password, NULL)) == NULL)
        return JNI_FALSE;
    match = strcmp(s, expected) == 0;
    (*env)->ReleaseStringUTFChars(env, password, s);
    return match ? write_int("at_lock", 1) : JNI_FALSE;
}

/* Logs, USB and upgrade: these setters record what was asked */

JNIEXPORT jint JNICALL FN(logSwitchQuery)(JNIEnv *env, jclass cls)
{
    return read_int("log_switch");
}

JNIEXPORT jboolean JNICALL FN(logOnOff)(JNIEnv *env, jclass cls, jint value)
{
    return write_int("log_switch", value);
}

JNIEXPORT jboolean JNICALL FN(setModemLogFlag)(JNIEnv *env, jclass cls, jint flag)
{
    return write_int("setModemLogFlag", flag);
}

JNIEXPORT jboolean JNICALL FN(setATLogSwitch)(JNIEnv *env, jclass cls, jstring value)
{
    return write_string(env, "setATLogSwitch", value, "w");
}

JNIEXPORT jboolean JNICALL FN(setATRecFactorySetting)(JNIEnv *env, jclass cls)
{
    return write_int("setATRecFactorySetting", 1);
}

JNIEXPORT jboolean JNICALL FN(updateModemAndApp)(JNIEnv *env, jclass cls)
{
    return write_int("updateModemAndApp", 1);
}

JNIEXPORT jboolean JNICALL FN(ctrlUSBSwitch)(JNIEnv *env, jclass cls, jint mode)
{
    return write_int("usb_mode", mode);
}

/* SIM drop counts live in the files that DropCount resets; a missing file counts as "0". */
JNIEXPORT jstring JNICALL FN(get_1simoffline)(JNIEnv *env, jclass cls, jint type)
{
    static const char *paths[] = {
        "/data/offlinelogs/slot1_simoffline.txt",
        "/data/offlinelogs/slot2_simoffline.txt",
        "/data/offlinelogs/simoffline.txt",
    };
    char buf[64];

    if (type < 0 || type > 2)
        return NULL;
    return (*env)->NewStringUTF(env, read_file(paths[type], buf, sizeof(buf)) != NULL ? buf : "0");
}
