/*
 * Part of the home-controller stand-in (see HomeController): makes the TLS context its WebSocket
 * and local REST ports serve, with an RSA key and a self-signed certificate for "localhost" and
 * 127.0.0.1 generated at start-up (JDK only, nothing written to disk). The app trusts the
 * controller's certificate without checking it, as it does for a real controller.
 */
package stubs.controller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class SelfSignedTls {

    private SelfSignedTls() {
    }

    static SSLContext create(String hostAddress) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        Certificate certificate = selfSigned(keyPair, hostAddress);

        char[] password = "controller".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("controller", keyPair.getPrivate(), password, new Certificate[]{certificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);

        // The first TLS provider: the JDK's, or the one a test runtime installs (Robolectric puts
        // Conscrypt first, and the JDK's own TLS then fails to start).
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, new SecureRandom());
        return context;
    }

    private static Certificate selfSigned(KeyPair keyPair, String hostAddress) throws Exception {
        byte[] sha256WithRsa = sequence(oid("1.2.840.113549.1.1.11"), new byte[]{0x05, 0x00});
        byte[] name = sequence(set(sequence(oid("2.5.4.3"), tlv(0x0c, "localhost".getBytes(StandardCharsets.UTF_8)))));
        long now = System.currentTimeMillis();
        byte[] validity = sequence(utcTime(new Date(now - 86_400_000L)), utcTime(new Date(now + 3_650L * 86_400_000L)));

        ByteArrayOutputStream altNames = new ByteArrayOutputStream();
        altNames.write(tlv(0x82, "localhost".getBytes(StandardCharsets.US_ASCII)));
        byte[] ip = java.net.InetAddress.getByName(hostAddress).getAddress();
        altNames.write(tlv(0x87, ip));
        byte[] subjectAltName = sequence(oid("2.5.29.17"), tlv(0x04, tlv(0x30, altNames.toByteArray())));
        byte[] extensions = tlv(0xa3, sequence(subjectAltName));

        byte[] tbs = sequence(
                tlv(0xa0, integer(BigInteger.valueOf(2))),
                integer(BigInteger.valueOf(now)),
                sha256WithRsa,
                name,
                validity,
                name,
                keyPair.getPublic().getEncoded(),
                extensions);

        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(tbs);
        byte[] signed = signature.sign();
        byte[] bitString = new byte[signed.length + 1];
        System.arraycopy(signed, 0, bitString, 1, signed.length);

        byte[] der = sequence(tbs, sha256WithRsa, tlv(0x03, bitString));
        return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    private static byte[] utcTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return tlv(0x17, format.format(date).getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] integer(BigInteger value) {
        return tlv(0x02, value.toByteArray());
    }

    private static byte[] oid(String dotted) {
        String[] parts = dotted.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Integer.parseInt(parts[0]) * 40 + Integer.parseInt(parts[1]));
        for (int i = 2; i < parts.length; i++) {
            long value = Long.parseLong(parts[i]);
            int groups = 1;
            while ((value >> (7 * groups)) != 0) {
                groups++;
            }
            for (int g = groups - 1; g >= 0; g--) {
                int b = (int) ((value >> (7 * g)) & 0x7f);
                out.write(g == 0 ? b : (b | 0x80));
            }
        }
        return tlv(0x06, out.toByteArray());
    }

    private static byte[] set(byte[]... parts) {
        return tlv(0x31, concat(parts));
    }

    private static byte[] sequence(byte[]... parts) {
        return tlv(0x30, concat(parts));
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static byte[] tlv(int tag, byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int length = content.length;
        if (length < 0x80) {
            out.write(length);
        } else if (length < 0x100) {
            out.write(0x81);
            out.write(length);
        } else if (length < 0x10000) {
            out.write(0x82);
            out.write(length >>> 8);
            out.write(length);
        } else {
            out.write(0x83);
            out.write(length >>> 16);
            out.write(length >>> 8);
            out.write(length);
        }
        out.write(content, 0, content.length);
        return out.toByteArray();
    }
}
