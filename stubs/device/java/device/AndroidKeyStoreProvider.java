package device;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the phone's "AndroidKeyStore" JCA provider (hardware-backed key store), which
 * Robolectric does not have. It keeps RSA key pairs by alias for the life of the JVM (the device),
 * generates them from a {@link KeyGenParameterSpec} (alias and key size; validity, digests and user
 * authentication are not enforced) and hands each out as a private key entry whose certificate
 * carries the public key. Encryption itself runs in the JDK's providers.
 */
public class AndroidKeyStoreProvider extends Provider {

    /** The device's key store: alias → key pair. */
    static final Map<String, KeyPair> KEYS = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "device stand-in for the Android key store");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    /** Registers the provider once per JVM, as the platform does at process start. */
    public static void install() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    /** Creates the key pair of a KeyGenParameterSpec and stores it under its alias. */
    public static class Generator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec mSpec;

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
            }
            mSpec = (KeyGenParameterSpec) params;
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("the Android key store needs a KeyGenParameterSpec");
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                generator.initialize(mSpec.getKeySize() > 0 ? mSpec.getKeySize() : 2048);
                KeyPair pair = generator.generateKeyPair();
                KEYS.put(mSpec.getKeystoreAlias(), pair);
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The key store view of the stored pairs: private key entries only. */
    public static class Store extends KeyStoreSpi {

        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyPair pair = KEYS.get(alias);
            return pair == null ? null : pair.getPrivate();
        }

        /** Entries need no password: the platform key store guards them itself. */
        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            KeyPair pair = KEYS.get(alias);
            return pair == null ? null : new KeyStore.PrivateKeyEntry(pair.getPrivate(), engineGetCertificateChain(alias));
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = engineGetCertificate(alias);
            return certificate == null ? null : new Certificate[]{certificate};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyPair pair = KEYS.get(alias);
            return pair == null ? null : new KeyCertificate(pair.getPublic());
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return KEYS.containsKey(alias) ? new Date() : null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are generated inside the key store");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are generated inside the key store");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("keys are generated inside the key store");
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
            for (Map.Entry<String, KeyPair> entry : KEYS.entrySet()) {
                if (entry.getValue().getPublic().equals(cert.getPublicKey())) {
                    return entry.getKey();
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the Android key store is not exported");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    /** The self-signed certificate of a key pair, reduced to the public key it carries. */
    static class KeyCertificate extends Certificate {
        private final PublicKey mKey;

        KeyCertificate(PublicKey key) {
            super("X.509");
            mKey = key;
        }

        @Override
        public byte[] getEncoded() {
            return mKey.getEncoded();
        }

        @Override
        public void verify(PublicKey key) throws SignatureException {
            // self-signed: only its own key verifies it
            if (!mKey.equals(key)) {
                throw new SignatureException("not signed by this key");
            }
        }

        @Override
        public void verify(PublicKey key, String sigProvider) throws SignatureException {
            verify(key);
        }

        @Override
        public String toString() {
            return "AndroidKeyStore certificate of " + mKey.getAlgorithm() + " key";
        }

        @Override
        public PublicKey getPublicKey() {
            return mKey;
        }
    }
}
