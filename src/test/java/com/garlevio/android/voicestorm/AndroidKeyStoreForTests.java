/*
 * Registers a security provider named AndroidKeyStore whose key generator makes random 128-bit AES
 * keys and whose key store reads, lists and deletes them. Both services work on one static map
 * from alias to key: the generator files each new key under the alias from its
 * KeyGenParameterSpec, and the store looks keys up there. Tests call install before use, which
 * empties the map and replaces any provider registered under the same name.
 */
package com.garlevio.android.voicestorm;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The device's key store ("AndroidKeyStore"), which Robolectric doesn't have: AES keys made by its
 * key generator and kept in memory under the alias their spec names.
 */
public final class AndroidKeyStoreForTests extends Provider {
    /**
     * Static because the framework builds a fresh Generator or Store from the registered class
     * names on each getInstance, so no instance can carry the keys itself.
     */
    private static final Map<String, Key> KEYS = new HashMap<>();

    private AndroidKeyStoreForTests() {
        super("AndroidKeyStore", "1.0", "key store of the device under test");
        // Each entry maps a service type and algorithm to the class the framework instantiates for
        // it.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    /** An empty key store in place of any earlier one. */
    public static void install() {
        KEYS.clear();
        // Security.addProvider ignores a provider whose name is already installed, so the old one
        // has to be removed first.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreForTests());
    }

    public static class Generator extends KeyGeneratorSpi {
        /**
         * Null until a spec sets it; a key made after only the other init forms is stored under
         * whatever alias was set last.
         */
        private String alias;

        @Override
        protected void engineInit(SecureRandom random) {
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            // A parameter spec of any other class makes this cast throw ClassCastException.
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // Sixteen random bytes give a 128-bit AES key.
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            KEYS.put(alias, key);
            return key;
        }
    }

    public static class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // The password is ignored; an alias that was never stored gives null.
            return KEYS.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            // Only secret keys are held, so certificate and date lookups have nothing to return.
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            KEYS.put(alias, key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        /**
         * Loading and storing do nothing: KeyStore.load must still be called before the store is
         * used, and the keys live only in the map.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
