/* Stand-in for the game's native library "game": keeps the money the offer wall earns and
 * publishes the total as the system property "game.money". */
#include <jni.h>
#include <stdio.h>

static float money;

JNIEXPORT void JNICALL Java_le_yang_Cocos2dxWaps_nativeEarnMoney(JNIEnv *env, jclass cls, jfloat amount) {
	char total[32];
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID set = (*env)->GetStaticMethodID(env, system, "setProperty",
			"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	money += amount;
	snprintf(total, sizeof total, "%g", money);
	(*env)->CallStaticObjectMethod(env, system, set, (*env)->NewStringUTF(env, "game.money"),
			(*env)->NewStringUTF(env, total));
}
