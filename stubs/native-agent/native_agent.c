/*
 * Stand-in for the maker's native security module (JNI library "native-agent"), which can't be
 * had. It serves com.zallato.reader.infrastructure.crypto.NativeAgent with its own keyed,
 * reversible byte cipher and a hex digest (64-bit FNV-1a) as the hash.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <stdio.h>

static const char KEY[] = "native-agent stand-in key";

/* Keystream byte for a position: xorshift state seeded by the key and the position. */
static uint8_t key_byte(jsize pos) {
	uint64_t s = 0x9E3779B97F4A7C15ULL ^ ((uint64_t) pos * 0xBF58476D1CE4E5B9ULL);
	s ^= (uint8_t) KEY[pos % (sizeof(KEY) - 1)];
	s ^= s << 13;
	s ^= s >> 7;
	s ^= s << 17;
	return (uint8_t) (s >> 24);
}

static jbyteArray transform(JNIEnv *env, jbyteArray in, int decrypt) {
	jsize n = (*env)->GetArrayLength(env, in);
	jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
	jbyteArray out = (*env)->NewByteArray(env, n);
	jbyte *dst = malloc(n > 0 ? n : 1);
	for (jsize i = 0; i < n; i++) {
		uint8_t b = (uint8_t) src[i], k = key_byte(i);
		/* encrypt: xor then rotate left by 3; decrypt: rotate right by 3 then xor */
		if (decrypt) {
			b = (uint8_t) ((b >> 3) | (b << 5));
			dst[i] = (jbyte) (b ^ k);
		} else {
			b ^= k;
			dst[i] = (jbyte) ((b << 3) | (b >> 5));
		}
	}
	(*env)->SetByteArrayRegion(env, out, 0, n, dst);
	free(dst);
	(*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
	return out;
}

static jbyteArray digest(JNIEnv *env, jbyteArray in, int cipher) {
	jsize n = (*env)->GetArrayLength(env, in);
	jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
	uint64_t h = 0xcbf29ce484222325ULL;
	for (jsize i = 0; i < n; i++) {
		uint8_t b = (uint8_t) src[i];
		if (cipher) {
			b ^= key_byte(i);
		}
		h = (h ^ b) * 0x100000001b3ULL;
	}
	(*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
	char hex[17];
	snprintf(hex, sizeof(hex), "%016llx", (unsigned long long) h);
	jbyteArray out = (*env)->NewByteArray(env, 16);
	(*env)->SetByteArrayRegion(env, out, 0, 16, (const jbyte *) hex);
	return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_zallato_reader_infrastructure_crypto_NativeAgent_encrypt(JNIEnv *env, jclass cls, jbyteArray plain) {
	return transform(env, plain, 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_zallato_reader_infrastructure_crypto_NativeAgent_decrypt(JNIEnv *env, jclass cls, jbyteArray encoded) {
	return transform(env, encoded, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_zallato_reader_infrastructure_crypto_NativeAgent_plainHash(JNIEnv *env, jclass cls, jbyteArray data) {
	return digest(env, data, 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_zallato_reader_infrastructure_crypto_NativeAgent_cipherHash(JNIEnv *env, jclass cls, jbyteArray data) {
	return digest(env, data, 1);
}
