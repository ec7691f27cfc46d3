/*
 * EsscStub: a stand-in for the ESSC service and the hardware security module behind it, so that
 * the library's service jobs can be tried and tested on one machine. It is not a secure service:
 * its keys are made on the fly and held in memory, unprotected. JDK only.
 *
 * Start: java stubs/EsscStub.java PORT      (listens on 127.0.0.1:PORT)
 *
 * Each connection is served on its own thread, request after request, until the client closes it.
 * A frame is a 2-byte big-endian length, then that many bytes of XML:
 * <union><head>...</head><body>...</body></union>. The reply echoes the request's head with
 * transFlag 0, useTime (milliseconds), responseCode and responseRemark; its body holds the results.
 * Binary values travel as hex text: data, sign, plainData, cipherData, pinByPK, pinByZPK, pkValue,
 * pkExponent.
 *
 * Keys: an RSA key pair of 1024 bits is made the first time a key name is used. The ZPK named N is
 * the double-length 3DES key made of the first 16 bytes of SHA-256 of N (UTF-8).
 *
 * Services: E123 public key of keyName; E170 sign; E171 verify; E172 RSA encrypt; E173 RSA decrypt;
 * E201 digit PIN from pkKeyName's RSA to the ZPK as an ISO 9564 format 0 block; E202 character PIN
 * (the characters, then 0xFF up to 16 bytes) to the ZPK. dataFillMode 1 is PKCS#1 v1.5, 0 is no
 * padding (data as long as the modulus); hashID 01 SHA-1, 02 MD5, 03 SHA-256.
 *
 * Response codes:
 *   000000 success
 *   100001 unknown service code
 *   100002 a field the service needs is missing
 *   100003 bad hex or number
 *   100004 unknown hashID, algorithmID, dataFillMode or format
 *   100005 the signature does not verify
 *   100006 the key can't do it: decryption failed, or data too long for the key
 *   100007 cipherDataLen is not the length of cipherData
 *   100008 the PIN is not 4 to 12 digits (E201) or 1 to 12 printable characters (E202)
 *   100009 the request is not readable XML
 */

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EsscStub {
	private static final Map<String, KeyPair> keys = new ConcurrentHashMap<String, KeyPair>();
	private static final String[] ECHOED = { "serviceCode", "sysID", "appID", "clientIPAddr", "transTime", "userInfo" };

	static class Failure extends Exception {
		final String code;

		Failure(String code, String remark) {
			super(remark);
			this.code = code;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("EsscStub listening on 127.0.0.1:" + port);
		while (true) {
			Socket socket = server.accept();
			System.out.println("connection from " + socket.getRemoteSocketAddress());
			new Thread(() -> serve(socket)).start();
		}
	}

	static void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			while (true) {
				byte[] request;
				try {
					request = new byte[in.readUnsignedShort()];
				} catch (EOFException e) {
					return;
				}
				in.readFully(request);
				byte[] reply = answer(request).getBytes(StandardCharsets.US_ASCII);
				out.writeShort(reply.length);
				out.write(reply);
				out.flush();
			}
		} catch (IOException e) {
			System.out.println("connection ended: " + e);
		}
	}

	static String answer(byte[] request) {
		long start = System.currentTimeMillis();
		Map<String, String> head = new LinkedHashMap<String, String>();
		Map<String, String> body = new LinkedHashMap<String, String>();
		Map<String, String> result = new LinkedHashMap<String, String>();
		String code = "000000";
		String remark = "success";
		try {
			Document doc;
			try {
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(request));
			} catch (Exception e) {
				throw new Failure("100009", "unreadable request: " + e.getMessage());
			}
			fields(doc, "head", head);
			fields(doc, "body", body);
			service(head.get("serviceCode"), body, result);
		} catch (Failure f) {
			code = f.code;
			remark = f.getMessage();
			result.clear();
		} catch (IllegalArgumentException e) {
			code = "100003";
			remark = "bad hex or number: " + e.getMessage();
			result.clear();
		} catch (GeneralSecurityException e) {
			code = "100006";
			remark = "key operation failed: " + e.getMessage();
			result.clear();
		}
		System.out.println(head.get("serviceCode") + " " + code);

		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"GBK\"?><union><head>");
		for (String name : ECHOED) {
			element(xml, name, head.get(name));
		}
		element(xml, "transFlag", "0");
		element(xml, "useTime", String.valueOf(System.currentTimeMillis() - start));
		element(xml, "responseCode", code);
		element(xml, "responseRemark", remark);
		xml.append("</head><body>");
		for (Map.Entry<String, String> e : result.entrySet()) {
			element(xml, e.getKey(), e.getValue());
		}
		return xml.append("</body></union>").toString();
	}

	static void service(String serviceCode, Map<String, String> b, Map<String, String> r) throws Failure,
			GeneralSecurityException {
		switch (String.valueOf(serviceCode)) {
		case "E123": {
			RSAPublicKey pk = (RSAPublicKey) keyPair(need(b, "keyName")).getPublic();
			r.put("pkValue", pk.getModulus().toString(16).toUpperCase());
			r.put("pkExponent", pk.getPublicExponent().toString(16).toUpperCase());
			break;
		}
		case "E170": {
			Signature signature = signature(b);
			signature.initSign(keyPair(need(b, "keyName")).getPrivate());
			signature.update(unhex(need(b, "data")));
			r.put("sign", hex(signature.sign()));
			break;
		}
		case "E171": {
			Signature signature = signature(b);
			signature.initVerify(publicKey(b));
			signature.update(unhex(need(b, "data")));
			boolean verified;
			try {
				verified = signature.verify(unhex(need(b, "sign")));
			} catch (java.security.SignatureException e) {
				verified = false;
			}
			if (!verified) {
				throw new Failure("100005", "signature does not verify");
			}
			break;
		}
		case "E172": {
			Cipher cipher = rsa(b);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey(b));
			r.put("cipherData", hex(cipher.doFinal(unhex(need(b, "plainData")))));
			break;
		}
		case "E173": {
			String cipherData = need(b, "cipherData");
			if (!String.valueOf(cipherData.length()).equals(need(b, "cipherDataLen"))) {
				throw new Failure("100007", "cipherDataLen is not the length of cipherData");
			}
			String keyName = b.get("keyName") != null ? b.get("keyName") : need(b, "vkIndex");
			Cipher cipher = rsa(b);
			cipher.init(Cipher.DECRYPT_MODE, keyPair(keyName).getPrivate());
			r.put("plainData", hex(cipher.doFinal(unhex(cipherData))));
			break;
		}
		case "E201":
		case "E202": {
			need(b, "accNo");
			if (!"1".equals(need(b, "format"))) {
				throw new Failure("100004", "unknown format " + b.get("format"));
			}
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, keyPair(need(b, "pkKeyName")).getPrivate());
			String pin = new String(rsa.doFinal(unhex(need(b, "pinByPK"))), StandardCharsets.ISO_8859_1);
			byte[] block = "E201".equals(serviceCode) ? digitBlock(pin, b.get("accNo")) : charBlock(pin);
			Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
			des.init(Cipher.ENCRYPT_MODE, zpk(need(b, "zpkKeyName")));
			r.put("pinByZPK", hex(des.doFinal(block)));
			break;
		}
		default:
			throw new Failure("100001", "unknown service code " + serviceCode);
		}
	}

	static KeyPair keyPair(String name) {
		return keys.computeIfAbsent(name, n -> {
			try {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(1024);
				return generator.generateKeyPair();
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	// The key by keyName, else by pkValue with algorithmID RSA and pkExponent (65537 when not sent).
	static PublicKey publicKey(Map<String, String> b) throws Failure, GeneralSecurityException {
		if (b.get("keyName") != null) {
			return keyPair(b.get("keyName")).getPublic();
		}
		BigInteger modulus = new BigInteger(need(b, "pkValue"), 16);
		if (!"RSA".equals(need(b, "algorithmID"))) {
			throw new Failure("100004", "unknown algorithmID " + b.get("algorithmID"));
		}
		BigInteger exponent = b.get("pkExponent") == null ? BigInteger.valueOf(65537) : new BigInteger(b.get("pkExponent"), 16);
		return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
	}

	static Signature signature(Map<String, String> b) throws Failure, GeneralSecurityException {
		if (!"1".equals(need(b, "dataFillMode"))) {
			throw new Failure("100004", "unknown dataFillMode " + b.get("dataFillMode"));
		}
		switch (need(b, "hashID")) {
		case "01":
			return Signature.getInstance("SHA1withRSA");
		case "02":
			return Signature.getInstance("MD5withRSA");
		case "03":
			return Signature.getInstance("SHA256withRSA");
		default:
			throw new Failure("100004", "unknown hashID " + b.get("hashID"));
		}
	}

	static Cipher rsa(Map<String, String> b) throws Failure, GeneralSecurityException {
		switch (need(b, "dataFillMode")) {
		case "1":
			return Cipher.getInstance("RSA/ECB/PKCS1Padding");
		case "0":
			return Cipher.getInstance("RSA/ECB/NoPadding");
		default:
			throw new Failure("100004", "unknown dataFillMode " + b.get("dataFillMode"));
		}
	}

	static Key zpk(String name) throws GeneralSecurityException {
		byte[] k = MessageDigest.getInstance("SHA-256").digest(name.getBytes(StandardCharsets.UTF_8));
		byte[] key = Arrays.copyOf(k, 24);
		System.arraycopy(k, 0, key, 16, 8);
		return new SecretKeySpec(key, "DESede");
	}

	// ISO 9564 format 0: 0, the PIN length, the digits and F padding, XOR 0000 and the 12 rightmost
	// digits of accNo before its check digit.
	static byte[] digitBlock(String pin, String accNo) throws Failure {
		if (!pin.matches("[0-9]{4,12}")) {
			throw new Failure("100008", "the PIN is not 4 to 12 digits");
		}
		if (!accNo.matches("[0-9]+")) {
			throw new IllegalArgumentException("accNo is not a number");
		}
		String pinField = ("0" + Integer.toHexString(pin.length()) + pin + "FFFFFFFFFFFFFF").substring(0, 16);
		String account = "000000000000" + accNo.substring(0, accNo.length() - 1);
		byte[] block = unhex(pinField);
		byte[] pan = unhex("0000" + account.substring(account.length() - 12));
		for (int i = 0; i < 8; i++) {
			block[i] ^= pan[i];
		}
		return block;
	}

	static byte[] charBlock(String pin) throws Failure {
		if (!pin.matches("[\\x20-\\x7E]{1,12}")) {
			throw new Failure("100008", "the PIN is not 1 to 12 printable characters");
		}
		byte[] block = new byte[16];
		Arrays.fill(block, (byte) 0xFF);
		System.arraycopy(pin.getBytes(StandardCharsets.US_ASCII), 0, block, 0, pin.length());
		return block;
	}

	static String need(Map<String, String> b, String name) throws Failure {
		String value = b.get(name);
		if (value == null || value.isEmpty()) {
			throw new Failure("100002", name + " is missing");
		}
		return value;
	}

	static void fields(Document doc, String part, Map<String, String> into) {
		Node element = doc.getElementsByTagName(part).item(0);
		for (Node n = element == null ? null : element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				into.put(n.getNodeName(), n.getTextContent());
			}
		}
	}

	static void element(StringBuilder xml, String name, String value) {
		if (value != null) {
			String text = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			xml.append('<').append(name).append('>').append(text).append("</").append(name).append('>');
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte x : bytes) {
			s.append(String.format("%02X", x));
		}
		return s.toString();
	}

	static byte[] unhex(String s) {
		if (s.length() % 2 != 0) {
			throw new IllegalArgumentException("odd length hex");
		}
		byte[] bytes = new byte[s.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(s.charAt(2 * i), 16);
			int low = Character.digit(s.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("not hex: " + s);
			}
			bytes[i] = (byte) (high * 16 + low);
		}
		return bytes;
	}
}
