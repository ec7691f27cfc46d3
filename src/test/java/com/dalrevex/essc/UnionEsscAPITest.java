/*
 * Runs UnionEsscAPI end to end against the shared stub. It covers encryption, signing, key export,
 * long connections, parameter checks, failover, unreachable servers, non-ASCII key names and
 * concurrent calls. Each test builds its own API object. The pool for the stub's address is static
 * in ConnectPool, so long-connection tests share connections across tests.
 */
package com.dalrevex.essc;

import static com.dalrevex.EsscStubProcess.IP;
import static com.dalrevex.EsscStubProcess.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dalrevex.EsscStubProcess;
import com.dalrevex.bean.Body;
import com.dalrevex.communicate.ConnectPool;
import com.dalrevex.communicate.SocketIO;

public class UnionEsscAPITest {
	/**
	 * "hello ESSC" as hex text: 68656C6C6F2045535343.
	 */
	private static final String TEXT = hex("hello ESSC".getBytes());
	private static int port;

	@BeforeClass
	public static void startStub() throws Exception {
		port = EsscStubProcess.port();
	}

	private static UnionEsscAPI shortApi() {
		// The five-argument constructor gives a short-connection API, as the example program uses.
		return new UnionEsscAPI(Arrays.asList(IP), Arrays.asList(port), 5, "TEST", "ATM");
	}

	/**
	 * Passes the call's log as the assertion message, so a failure shows why. The reply's "000000"
	 * text must arrive as the int 0.
	 */
	private static Body ok(TUnionTransInfo info) {
		assertEquals(info.getLog(), 1, info.getIsSuccess());
		assertEquals(0, info.getResponseCode());
		return info.getReturnBody();
	}

	private static void encryptDecrypt(UnionEsscAPI api, String keyName) {
		String cipherData = ok(api.unionAPIServiceE172(1, keyName, "", "", "", "1", TEXT)).getCipherData();
		// 256 hex characters are 128 bytes, the size of a 1024-bit RSA modulus.
		assertEquals(256, cipherData.length());
		// The stub rejects E173 with 100007 unless cipherDataLen equals the cipher text's
		// character count, here "256".
		Body plain = ok(api.unionAPIServiceE173(keyName, cipherData.length() + "", 0, "RSA", "1", cipherData));
		assertEquals(TEXT, plain.getPlainData());
	}

	@Test
	public void shortConnectionEncryptThenDecrypt() {
		encryptDecrypt(shortApi(), "api.enc");
	}

	@Test
	public void signThenVerifyAndAChangedSignFails() {
		UnionEsscAPI api = shortApi();
		String sign = ok(api.unionAPIServiceE170("api.sign", 1, "03", "user", TEXT)).getSign();
		ok(api.unionAPIServiceE171(1, "api.sign", "", "", "1", "03", "user", TEXT, sign));

		// Flips only the first hex digit, to '1' if it was '0' and otherwise to '0', so the sign
		// always differs.
		String changed = (sign.charAt(0) == '0' ? "1" : "0") + sign.substring(1);
		TUnionTransInfo info = api.unionAPIServiceE171(1, "api.sign", "", "", "1", "03", "user", TEXT, changed);
		assertEquals(0, info.getIsSuccess());
		// The stub's "signature does not verify" code comes back as the number 100005.
		assertEquals(100005, info.getResponseCode());
		assertTrue(info.getLog().contains("返回码为100005"));
	}

	@Test
	public void publicKeyFromE123EncryptsInMode2() {
		UnionEsscAPI api = shortApi();
		Body pk = ok(api.unionAPIServiceE123("api.pk"));
		// Encrypts with the modulus and exponent returned by E123; decrypting under api.pk's
		// private key below proves they were the same key.
		String cipherData = ok(api.unionAPIServiceE172(2, "", pk.getPkValue(), "RSA", pk.getPkExponent(), "1", TEXT))
				.getCipherData();
		assertEquals(TEXT, ok(api.unionAPIServiceE173("api.pk", "256", 0, "RSA", "1", cipherData)).getPlainData());
	}

	@Test
	public void longConnectionKeepsOneConnection() throws Exception {
		// The extra argument 3 selects a long connection; the value is also the connNum passed to
		// ConnectPool.
		UnionEsscAPI api = new UnionEsscAPI(Arrays.asList(IP), Arrays.asList(port), 5, "TEST", "ATM", 3);
		encryptDecrypt(api, "api.long");
		encryptDecrypt(api, "api.long");

		// The same address returns the pool the API used; connNum 3 matters only if no pool exists
		// yet.
		ConnectPool pool = ConnectPool.getInstance(IP, port, 3);
		// An empty pool would give a new, unconnected SocketIO, so IsConnected being true shows a
		// connected socket was left idle after the calls.
		SocketIO kept = pool.getConnect();
		// Returned at once so later calls can reuse it.
		pool.putConnect(kept);
		assertTrue(kept.IsConnected());
	}

	@Test
	public void emptyKeyNameIsRefusedBeforeSending() {
		TUnionTransInfo info = shortApi().unionAPIServiceE123("");
		assertEquals(0, info.getIsSuccess());
		assertEquals(UnionErrCode.errCodeParameter, info.getResponseCode());
		// The exact log text shows the request was refused locally, before any network use.
		assertEquals("keyName为空", info.getLog());
	}

	@Test
	public void deadFirstAddressFallsBackToTheSecond() {
		UnionEsscAPI api = new UnionEsscAPI(Arrays.asList("127.0.0.2", IP), Arrays.asList(port, port), 5, "TEST",
				"ATM");
		// Eight calls must each succeed, whichever address a call tries first.
		for (int i = 0; i < 8; i++) {
			assertEquals(256, ok(api.unionAPIServiceE123("api.two")).getPkValue().length());
		}
	}

	/**
	 * All three calls together must fail within 20 s.
	 */
	@Test(timeout = 20000)
	public void deadOnlyServerFailsWithoutWaitingOutItsCooldown() {
		UnionEsscAPI shortDead = new UnionEsscAPI(Arrays.asList("127.0.0.2"), Arrays.asList(port), 5, "TEST", "ATM");
		UnionEsscAPI longDead = new UnionEsscAPI(Arrays.asList("127.0.0.2"), Arrays.asList(port), 5, "TEST", "ATM", 2);
		for (UnionEsscAPI api : Arrays.asList(shortDead, longDead, shortDead)) {
			TUnionTransInfo info = api.unionAPIServiceE123("api.dead");
			assertEquals(0, info.getIsSuccess());
			// Short and long connections must report the same code when no server answers.
			assertEquals(UnionErrCode.errCodeResponseDataForLength, info.getResponseCode());
		}
	}

	@Test
	public void chineseKeyNamesReachTheServiceWhole() {
		UnionEsscAPI api = shortApi();
		// The stub makes one key per distinct name, so equal keys would mean the two names reached
		// it garbled into one.
		assertNotEquals(ok(api.unionAPIServiceE123("密钥一")).getPkValue(),
				ok(api.unionAPIServiceE123("密钥二")).getPkValue());
	}

	@Test
	public void concurrentCallsOnOneLongConnectionKeepTheirOwnService() throws Exception {
		// Two threads share this long-connection API, whose pool allows 4 connections.
		final UnionEsscAPI api = new UnionEsscAPI(Arrays.asList(IP), Arrays.asList(port), 5, "TEST", "ATM", 4);
		ExecutorService pool = Executors.newFixedThreadPool(2);
		try {
			Future<?> pk = pool.submit(new Runnable() {
				public void run() {
					for (int i = 0; i < 50; i++) {
						// If a reply reached the wrong call, getPkValue would be null here and
						// length() would throw.
						assertEquals(256, ok(api.unionAPIServiceE123("api.both")).getPkValue().length());
					}
				}
			});
			Future<?> sign = pool.submit(new Runnable() {
				public void run() {
					for (int i = 0; i < 50; i++) {
						assertEquals(256, ok(api.unionAPIServiceE170("api.both", 1, "03", "user", TEXT)).getSign().length());
					}
				}
			});
			// get rethrows an assertion failure from a worker as an ExecutionException, failing
			// the test.
			pk.get();
			sign.get();
		} finally {
			pool.shutdownNow();
		}
	}
}
