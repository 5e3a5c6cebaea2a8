/*
 * Provides an in-memory JCA provider named AndroidKeyStore with a KeyStore and an RSA
 * KeyPairGenerator that share one static map, so entries last only as long as the test process.
 */
package keystore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

import android.security.KeyPairGeneratorSpec;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Stand-in for the device keystore "AndroidKeyStore", which Robolectric lacks: a JCA provider
 * offering a KeyStore that keeps its entries in memory for the process, and a KeyPairGenerator
 * "RSA" that takes the KeyPairGeneratorSpec the app passes and stores the pair under the spec's
 * alias with a self-signed certificate. register() also adds the real BouncyCastle provider as
 * "BC", which Android always has.
 * Use: keystore.AndroidKeyStoreStub.register()
 */
public final class AndroidKeyStoreStub extends Provider {
    static final ConcurrentHashMap<String, KeyStore.PrivateKeyEntry> ENTRIES = new ConcurrentHashMap<>();

    public AndroidKeyStoreStub() {
        super("AndroidKeyStore", "1.0", "In-memory stand-in for the Android keystore");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    public static synchronized void register() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreStub());
        }
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyStore.PrivateKeyEntry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.getPrivateKey();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            KeyStore.PrivateKeyEntry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.getCertificateChain();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyStore.PrivateKeyEntry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.getCertificate();
        }

        /** The KeyStoreSpi default throws for the null ProtectionParameter the app passes below API 28. */
        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
            return ENTRIES.get(alias);
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Gives the time of the call, not the entry's creation time as the Android keystore
            // does.
            return ENTRIES.containsKey(alias) ? new Date() : null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            ENTRIES.put(alias, new KeyStore.PrivateKeyEntry((PrivateKey) key, chain));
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
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (String alias : ENTRIES.keySet()) {
                if (ENTRIES.get(alias).getCertificate().equals(cert)) {
                    return alias;
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    public static final class Generator extends KeyPairGeneratorSpi {
        private String alias;
        private String subject = "CN=AndroidKeyStore";
        private int keySize = 2048;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            // Only sets the size, and with no alias no entry is stored, whereas the Android
            // keystore generator throws without a spec.
            this.keySize = keysize;
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (params instanceof KeyPairGeneratorSpec) {
                KeyPairGeneratorSpec spec = (KeyPairGeneratorSpec) params;
                alias = spec.getKeystoreAlias();
                if (spec.getSubjectDN() != null) {
                    subject = spec.getSubjectDN().getName();
                }
                if (spec.getKeySize() > 0) {
                    keySize = spec.getKeySize();
                }
            } else {
                // Any other spec is refused, including the KeyGenParameterSpec that the Android
                // keystore also accepts.
                throw new InvalidAlgorithmParameterException("Unsupported spec: " + params);
            }
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                generator.initialize(keySize);
                KeyPair pair = generator.generateKeyPair();
                if (alias != null) {
                    ENTRIES.put(alias, new KeyStore.PrivateKeyEntry(pair.getPrivate(),
                            new Certificate[]{selfSigned(pair, subject)}));
                }
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private static Certificate selfSigned(KeyPair pair, String subject) throws Exception {
            AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption);
            X500Name name = new X500Name(subject);
            long now = System.currentTimeMillis();
            V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
            // The serial 1 and a validity from a minute ago to about 100 years on are fixed here;
            // the spec's serial number and start and end dates, which the Android keystore puts in
            // the certificate, are ignored.
            tbs.setSerialNumber(new ASN1Integer(BigInteger.ONE));
            tbs.setIssuer(name);
            tbs.setSubject(name);
            tbs.setStartDate(new Time(new Date(now - 60000L)));
            tbs.setEndDate(new Time(new Date(now + 100L * 365 * 24 * 3600 * 1000)));
            tbs.setSignature(algorithm);
            tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
            TBSCertificate tbsCertificate = tbs.generateTBSCertificate();

            Signature signature = Signature.getInstance("SHA256withRSA", "SunRsaSign");
            signature.initSign(pair.getPrivate());
            signature.update(tbsCertificate.getEncoded());

            ASN1EncodableVector vector = new ASN1EncodableVector();
            vector.add(tbsCertificate);
            vector.add(algorithm);
            vector.add(new DERBitString(signature.sign()));
            byte[] encoded = new DERSequence(vector).getEncoded();
            return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
        }
    }
}
