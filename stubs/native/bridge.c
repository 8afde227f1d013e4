/*
 * Stand-in for the native engine library (libPdfToolsSdk / libPdfValidatorAPI): a JNI bridge only.
 * JNI_OnLoad asks engine.Bridge for every native method of the SDK's classes, makes one libffi
 * closure per method and binds it with RegisterNatives. A closure boxes its arguments, calls
 * engine.Bridge.call(int method, Object self, Object[] args) and unboxes the result to the
 * method's return type. All the work is done by the Java side (stubs/java/engine).
 */
#include <jni.h>
#include <ffi.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    jint id;
    char ret;
    int nargs;
    char *types; /* one char per parameter: Z B C S I J F D or L */
    ffi_cif cif;
    ffi_type **atypes;
} Method;

static jclass bridgeClass, objectClass;
static jmethodID callMethod;
static const char BOX_CHARS[] = "ZBCSIJFD";
static const char *BOX_CLASSES[] = {"java/lang/Boolean", "java/lang/Byte", "java/lang/Character", "java/lang/Short",
                                    "java/lang/Integer", "java/lang/Long", "java/lang/Float", "java/lang/Double"};
static jclass boxClass[8];
static jmethodID boxValueOf[8], unboxValue[8];

static int boxIndex(char c) {
    const char *p = strchr(BOX_CHARS, c);
    return p ? (int)(p - BOX_CHARS) : -1;
}

static ffi_type *ffiType(char c) {
    switch (c) {
    case 'Z': return &ffi_type_uint8;
    case 'B': return &ffi_type_sint8;
    case 'C': return &ffi_type_uint16;
    case 'S': return &ffi_type_sint16;
    case 'I': return &ffi_type_sint32;
    case 'J': return &ffi_type_sint64;
    case 'F': return &ffi_type_float;
    case 'D': return &ffi_type_double;
    case 'V': return &ffi_type_void;
    default: return &ffi_type_pointer;
    }
}

static jobject box(JNIEnv *env, char c, void *value) {
    int i = boxIndex(c);
    if (i < 0) return *(jobject *)value;
    switch (c) {
    case 'Z': return (*env)->CallStaticObjectMethod(env, boxClass[i], boxValueOf[i], *(jboolean *)value);
    case 'B': return (*env)->CallStaticObjectMethod(env, boxClass[i], boxValueOf[i], *(jbyte *)value);
    case 'C': return (*env)->CallStaticObjectMethod(env, boxClass[i], boxValueOf[i], *(jchar *)value);
    case 'S': return (*env)->CallStaticObjectMethod(env, boxClass[i], boxValueOf[i], *(jshort *)value);
    case 'I': return (*env)->CallStaticObjectMethod(env, boxClass[i], boxValueOf[i], *(jint *)value);
    case 'J': return (*env)->CallStaticObjectMethod(env, boxClass[i], boxValueOf[i], *(jlong *)value);
    case 'F': return (*env)->CallStaticObjectMethod(env, boxClass[i], boxValueOf[i], (jdouble) * (jfloat *)value);
    default: return (*env)->CallStaticObjectMethod(env, boxClass[i], boxValueOf[i], *(jdouble *)value);
    }
}

static void handler(ffi_cif *cif, void *ret, void **args, void *data) {
    Method *m = (Method *)data;
    JNIEnv *env = *(JNIEnv **)args[0];
    jobject self = *(jobject *)args[1];
    jobjectArray boxed = (*env)->NewObjectArray(env, m->nargs, objectClass, NULL);
    for (int i = 0; i < m->nargs && boxed; i++) {
        jobject b = box(env, m->types[i], args[i + 2]);
        (*env)->SetObjectArrayElement(env, boxed, i, b);
        if (b && boxIndex(m->types[i]) >= 0) (*env)->DeleteLocalRef(env, b);
    }
    jobject result = boxed ? (*env)->CallStaticObjectMethod(env, bridgeClass, callMethod, m->id, self, boxed) : NULL;
    if ((*env)->ExceptionCheck(env)) result = NULL;
    int i = boxIndex(m->ret);
    switch (m->ret) {
    case 'V': return;
    case 'Z': *(ffi_arg *)ret = result ? (*env)->CallBooleanMethod(env, result, unboxValue[i]) : 0; break;
    case 'C': *(ffi_arg *)ret = result ? (*env)->CallCharMethod(env, result, unboxValue[i]) : 0; break;
    case 'B': case 'S': case 'I':
        *(ffi_sarg *)ret = result ? (*env)->CallIntMethod(env, result, unboxValue[boxIndex('I')]) : 0; break;
    case 'J': *(jlong *)ret = result ? (*env)->CallLongMethod(env, result, unboxValue[i]) : 0; break;
    case 'F': *(jfloat *)ret = result ? (*env)->CallFloatMethod(env, result, unboxValue[i]) : 0; break;
    case 'D': *(jdouble *)ret = result ? (*env)->CallDoubleMethod(env, result, unboxValue[i]) : 0; break;
    default: *(jobject *)ret = result; return;
    }
    if (result) (*env)->DeleteLocalRef(env, result);
}

/* Parses a descriptor such as "(IJLjava/lang/String;[B)Z" into parameter type chars and the return char. */
static void parse(Method *m, const char *desc) {
    m->types = malloc(strlen(desc) + 1);
    m->nargs = 0;
    const char *p = desc + 1;
    while (*p != ')') {
        char c = *p;
        while (*p == '[') { p++; c = 'L'; }
        if (*p == 'L') { c = 'L'; p = strchr(p, ';'); }
        m->types[m->nargs++] = c;
        p++;
    }
    m->ret = p[1] == '[' ? 'L' : p[1];
}

static int bind(JNIEnv *env, const char *cls, JNINativeMethod *natives, int count) {
    jclass c = (*env)->FindClass(env, cls);
    if (!c) return -1;
    int rc = (*env)->RegisterNatives(env, c, natives, count);
    (*env)->DeleteLocalRef(env, c);
    return rc;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_8) != JNI_OK) return JNI_ERR;
    jclass b = (*env)->FindClass(env, "engine/Bridge");
    if (!b) return JNI_ERR;
    bridgeClass = (*env)->NewGlobalRef(env, b);
    objectClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/Object"));
    callMethod = (*env)->GetStaticMethodID(env, b, "call", "(ILjava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
    for (int i = 0; i < 8; i++) {
        char sig[64], name[16];
        boxClass[i] = (*env)->NewGlobalRef(env, (*env)->FindClass(env, BOX_CLASSES[i]));
        snprintf(sig, sizeof sig, "(%c)L%s;", BOX_CHARS[i], BOX_CLASSES[i]);
        boxValueOf[i] = (*env)->GetStaticMethodID(env, boxClass[i], "valueOf", sig);
        const char *names[] = {"booleanValue", "byteValue", "charValue", "shortValue", "intValue", "longValue", "floatValue", "doubleValue"};
        snprintf(name, sizeof name, "%s", names[i]);
        snprintf(sig, sizeof sig, "()%c", BOX_CHARS[i]);
        jclass owner = (BOX_CHARS[i] == 'Z' || BOX_CHARS[i] == 'C') ? boxClass[i] : (*env)->FindClass(env, "java/lang/Number");
        unboxValue[i] = (*env)->GetMethodID(env, owner, name, sig);
    }
    if ((*env)->ExceptionCheck(env)) return JNI_ERR;

    /* Each entry: "class/Name method (descriptor)ret", grouped by class. */
    jobjectArray list = (*env)->CallStaticObjectMethod(env, b, (*env)->GetStaticMethodID(env, b, "methods", "()[Ljava/lang/String;"));
    if (!list || (*env)->ExceptionCheck(env)) return JNI_ERR;
    jsize n = (*env)->GetArrayLength(env, list);
    JNINativeMethod *natives = calloc(n, sizeof(JNINativeMethod));
    char current[512] = "";
    int count = 0;
    for (jsize i = 0; i < n; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, list, i);
        const char *u = (*env)->GetStringUTFChars(env, s, NULL);
        char *entry = strdup(u);
        (*env)->ReleaseStringUTFChars(env, s, u);
        (*env)->DeleteLocalRef(env, s);
        char *cls = strtok(entry, " "), *name = strtok(NULL, " "), *desc = strtok(NULL, " ");
        if (strcmp(cls, current) != 0) {
            if (count && bind(env, current, natives, count) != 0) return JNI_ERR;
            snprintf(current, sizeof current, "%s", cls);
            count = 0;
        }
        Method *m = calloc(1, sizeof(Method));
        m->id = i;
        parse(m, desc);
        m->atypes = calloc(m->nargs + 2, sizeof(ffi_type *));
        m->atypes[0] = &ffi_type_pointer;
        m->atypes[1] = &ffi_type_pointer;
        for (int a = 0; a < m->nargs; a++) m->atypes[a + 2] = ffiType(m->types[a]);
        void *code;
        ffi_closure *closure = ffi_closure_alloc(sizeof(ffi_closure), &code);
        if (!closure || ffi_prep_cif(&m->cif, FFI_DEFAULT_ABI, m->nargs + 2, ffiType(m->ret), m->atypes) != FFI_OK
            || ffi_prep_closure_loc(closure, &m->cif, handler, m, code) != FFI_OK) return JNI_ERR;
        natives[count].name = name;
        natives[count].signature = desc;
        natives[count].fnPtr = code;
        count++;
    }
    if (count && bind(env, current, natives, count) != 0) return JNI_ERR;
    return JNI_VERSION_1_8;
}
