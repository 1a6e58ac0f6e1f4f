package com.calveria.android.i;

import com.android.apksig.ApkVerifier;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/** Reads the signers of an APK file (v1 JAR signature, APK Signature Scheme v2 and v3 blocks) with apksig. */
public final class Apk {
    private Apk() {
    }

    public static final class ApkParser {
        private final File file;
        private SigningBlock signingBlock;

        public ApkParser(File file) {
            this.file = file;
        }

        public ApkParser parse() throws Exception {
            ApkVerifier.Result result = new ApkVerifier.Builder(file).build().verify();
            SigningBlock block = new SigningBlock();
            for (ApkVerifier.Result.V1SchemeSignerInfo signer : result.getV1SchemeSigners()) {
                block.v1.add(new SigningBlock.V1Signer(signer.getCertificate()));
            }
            for (ApkVerifier.Result.V2SchemeSignerInfo signer : result.getV2SchemeSigners()) {
                (block.v2.isEmpty() ? block.v2 : block.secondaryV2).add(new SigningBlock.V2Signer(signer.getCertificate()));
            }
            for (ApkVerifier.Result.V3SchemeSignerInfo signer : result.getV3SchemeSigners()) {
                block.v3.add(new SigningBlock.V3Signer(signer.getCertificate()));
            }
            signingBlock = block;
            return this;
        }

        public SigningBlock getSigningBlock() {
            return signingBlock;
        }
    }

    /** The signers found, by scheme; the secondary v2 signers are those after the first. */
    public static final class SigningBlock {
        private final List<V1Signer> v1 = new ArrayList<>();
        private final List<V2Signer> v2 = new ArrayList<>();
        private final List<V2Signer> secondaryV2 = new ArrayList<>();
        private final List<V3Signer> v3 = new ArrayList<>();

        public boolean hasV1Signers() {
            return !v1.isEmpty();
        }

        public List<V1Signer> getV1Signers() {
            return v1;
        }

        public boolean hasV2Signers() {
            return !v2.isEmpty();
        }

        public List<V2Signer> getV2Signers() {
            return v2;
        }

        public boolean hasSecondaryV2Signers() {
            return !secondaryV2.isEmpty();
        }

        public List<V2Signer> getSecondaryV2Signers() {
            return secondaryV2;
        }

        public boolean hasV3Signers() {
            return !v3.isEmpty();
        }

        public List<V3Signer> getV3Signers() {
            return v3;
        }

        public static class Signer {
            private final X509Certificate certificate;

            Signer(X509Certificate certificate) {
                this.certificate = certificate;
            }

            public X509Certificate getCertificate() {
                return certificate;
            }
        }

        public static final class V1Signer extends Signer {
            V1Signer(X509Certificate certificate) {
                super(certificate);
            }
        }

        public static final class V2Signer extends Signer {
            V2Signer(X509Certificate certificate) {
                super(certificate);
            }
        }

        public static final class V3Signer extends Signer {
            V3Signer(X509Certificate certificate) {
                super(certificate);
            }
        }
    }
}
