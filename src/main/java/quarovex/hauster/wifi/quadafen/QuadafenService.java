/*
 * Runs a background Android service that logs in to a server over UDP port 61440 and then keeps
 * the session alive with repeated exchanges. onStartCommand takes the login object from the intent
 * and starts a single worker thread built from ServiceTask, while runWorker performs a challenge,
 * then a login, then a keep-alive every 20 seconds. The challenge fills challengeSeed and
 * challengeKey, the login fills passwordDigest and authToken, and each keep-alive reuses these and
 * replaces seedBytes and keepAliveId from server replies. A broadcast receiver stops the service
 * when Wi-Fi is disabled, and onDestroy interrupts the worker and unregisters the receiver.
 */
package quarovex.hauster.wifi.quadafen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import net.quadafen.util.QuadafenConstants;
import net.quadafen.util.QuadafenUtil;
import net.quadafen.util.MacAddress;
import net.quadafen.util.Md5Util;
import net.quadafen.util.ServiceTask;
import net.quadafen.util.ShowToastTask;
import net.quadafen.util.WifiState;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class QuadafenService extends Service {
	/**
	 * Static, so it is shared by every instance; each keepAlive overwrites it with reply bytes
	 * 28-29, and buildPacket puts it into bytes 6-7 of packets built without markers.
	 */
	public static final byte[] seedBytes = new byte[] { (byte) 0xdc, (byte) 0x02 };
	/**
	 * Static counter that goes into challenge byte 1 as attempt + 2, so the first challenge sends
	 * 0x02 and the second 0x03; the byte cast wraps it, for example 254 + 2 = 256 becomes 0x00.
	 */
	public static int attemptCount = 0;

	public MacAddress loginInfo;
	public String username;
	public String password;

	public String hostName = "Android";
	public String osName = "Android";

	public DatagramSocket socket;
	public InetAddress serverAddress;
	public boolean loggedIn = false;

	/**
	 * Filled from challenge reply bytes 4-7 and 20-23; sendLoginPacket and buildPacket(2) read
	 * them, so a challenge has to succeed before login.
	 */
	public final byte[] challengeSeed = new byte[4];
	public final byte[] challengeKey = new byte[4];
	/**
	 * authToken comes from login reply bytes 23-38 and passwordDigest from the login build; both
	 * are copied into every 38-byte keep-alive packet.
	 */
	public final byte[] authToken = new byte[16];
	public final byte[] passwordDigest = new byte[16];
	/**
	 * Replaced in each keepAlive by bytes 16-19 of the step-four reply and copied into bytes 16-19
	 * of every packet buildPacket makes.
	 */
	public final byte[] keepAliveId = new byte[4];

	/*
	 * Keep-Alive 包序列数
	 */
	public int sequence = 0;
	/*
	 * Keep-Alive 包次数
	 */
	public int keepAliveCount = 0;

	/*
	 * 工作线程
	 */
	public volatile Thread workerThread;
	/**
	 * Volatile so the heartbeat loop on the worker thread sees a change made by another thread.
	 */
	public volatile boolean stopRequested = false;
	public WifiStateReceiver wifiReceiver;

	/**
	 * Runs on the main thread and reacts to the two Wi-Fi actions registered in onCreate.
	 */
	class  WifiStateReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo mWifi =  intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if(mWifi.getState().equals(NetworkInfo.State.CONNECTED)){
					new WifiState(context);
				}
			}else if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				// When the extra is missing the default is DISABLED, so that case also stops the
				// service.
				int wifi_state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
				if(wifi_state==WifiManager.WIFI_STATE_DISABLED){
					showToast("wifi is closed and exit");
					stopSelf();
				}
			}
		}
	}

	/*
	 * 工作线程主体：登录后循环发送心跳包
	 */
	public static void runWorker(QuadafenService service) {
		// An already logged-in service only shows a toast and sends nothing.
		if (service.loggedIn) {
			service.showToast("List");

		} else {
			/*
			 * 登录
			 */
			try {
				// A new socket with a 2-second receive timeout is made before the challenge, so
				// every later receive can throw SocketTimeoutException.
				service.resetSocket();
				service.sendChallenge(attemptCount++);
				// On failure the finally block below still closes the socket.
				if (service.sendLoginPacket() == false) {
					return;
				}
				service.showToast(("Login Successful"));
				service.loggedIn = true;
				service.sequence = 0;

				// A timeout ends the inner loop; the outer loop reconnects and goes back in. The
				// first timeout (retry 1) only resets the socket, the second and third also redo
				// challenge and login, and the fourth (retry 4) gives up.
				int retry = 0;
				long lastTime = System.currentTimeMillis();
				/*
				 *心跳包循环
				 */
				while (retry <= 3) {
					try{
						while (!service.stopRequested
								&& !Thread.currentThread().isInterrupted()) {
							 service.keepAlive();
							// 间隔20秒
							Thread.sleep(20000);
						}
						// 已请求停止或线程被中断
						break;
					}catch (SocketTimeoutException ste) {
						ste.printStackTrace();
						retry++;
						if(retry>3){
							service.showToast("Give re-connect, Eixt");
							break;
						}
						service.showToast("Communication timeout" + retry+"'s auto re-connect");
						service.resetSocket();
						if(retry>=2&&(service.sendChallenge(attemptCount++)==false || service.sendLoginPacket()==false)){
							service.showToast("auto re-connect faild, exit");
							break;
						}
						long currentTime = System.currentTimeMillis();
						long subTime = currentTime-lastTime;

						// More than five whole minutes since the previous timeout resets the
						// count, so rare timeouts never use it up: 360000 ms gives 6 and resets
						// it, while 300000 ms gives 5 and does not.
						long min = subTime / 1000 / 60;

						if(min > 5){
							retry=0;
						}
						lastTime = currentTime;

					}catch (InterruptedException e) {
						break;
					}

				} // 	while (retry <= 3
			}catch (SocketTimeoutException ste) {
				// Each outer failure stops the service and clears loggedIn, so a later run would
				// log in again.
				ste.printStackTrace();
				service.showToast("Communication timeout :" + ste.getMessage());
				service.stopSelf();
				service.loggedIn = false;
			}catch (IOException e) {
				service.showToast("IO Exception" + e.getMessage());
				service.stopSelf();
				service.loggedIn = false;
			}catch (Exception e) {
				service.stopSelf();
				service.loggedIn = false;
			} finally {
				if (service.socket != null) {
					service.socket.close();
					service.socket = null;
				}
			}
		}

	}

	public final void showToast(final String message) {
 		// Toasts must be shown from the main looper, and this method is called from the worker
 		// thread.
 		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new ShowToastTask(this, message));
		}

	/**
	 * 发送数据并接收数据
	 */
	public final boolean sendChallenge(int attempt) {
		try {
			// Layout: byte 0 is 0x01, byte 1 the attempt counter, bytes 2-3 random, byte 4 0x22,
			// and the remaining 15 bytes zero.
			byte[] challengeData = new byte[20];
			challengeData[0] = 0x01;
			challengeData[1] = (byte) (attempt + 0x02);
			challengeData[2] = QuadafenUtil.randomByte();
			challengeData[3] = QuadafenUtil.randomByte();
			challengeData[4] = 0x22;
			for (int i = 5; i <= 19; i++) {
				challengeData[i] = 0x00;
			}

			DatagramPacket packet = new DatagramPacket(challengeData,
					challengeData.length, serverAddress,
					61440);
			socket.send(packet);
			String ss = "send challenge data: "
					+ QuadafenUtil.bytesToHex(challengeData);
			byte[] recvData = new byte[76];
			packet = new DatagramPacket(recvData, recvData.length);
			socket.receive(packet);
			// Only a reply that starts with 0x02 is accepted; a timeout returns false without a
			// toast, while other IO errors show one.
			if (recvData[0] == 0x02) {
				ss = "recv challenge success, data: "
						+ QuadafenUtil.bytesToHex(recvData);
				System.arraycopy(recvData, 4, challengeSeed, 0, 4);
				System.arraycopy(recvData, 20, challengeKey, 0, 4);
			} else {
				ss = "challenge fail, unrecognized response. "
						+ QuadafenUtil.bytesToHex(recvData);
				return false;
			}
		} catch (SocketTimeoutException e) {
			return false;
		} catch (IOException e) {
			showToast("Authentication failed");
			return false;
		}
		return true;
	}


	public final boolean sendLoginPacket() throws IOException {
		byte[] authInfo = new byte[4];

		byte[] loginPacket = new byte[330];
		/*
		 * 构造登陆包
		 */
		loginPacket[0] = 0x03;
		loginPacket[1] = 0x01;
		loginPacket[2] = 0x00;
		// Username length plus 20, cut to a byte: an 8-character name gives 28.
		loginPacket[3] = (byte) (username.length() + 20);

//		byte 4-19 password md5;
		byte[] passwordMd5 = Md5Util.md5Concat(new byte[] {}, this.challengeSeed,
				this.password.getBytes());
		System.arraycopy(passwordMd5, 0, this.passwordDigest, 0, 16);
		System.arraycopy(this.passwordDigest, 0, loginPacket, 4, this.passwordDigest.length);

//		byte 20-55 username ;
		byte[] usernameBytes = username.getBytes();
		byte[] usernameFill = QuadafenUtil.copyPadded(usernameBytes, 36);
		System.arraycopy(usernameFill, 0, loginPacket, 20, usernameFill.length);

		// Written after the username copy, so it wins over anything that copy put at byte 56.
		loginPacket[56] = (byte) 32;

		loginPacket[57] = 0x04;
		// Bytes 58-63 are the first six digest bytes XORed with the MAC bytes one by one.
		System.arraycopy(this.passwordDigest, 0, loginPacket, 58, 6);
		byte[] mac = this.loginInfo.macBytes;
		for (int i = 0; i < mac.length; i++) {
			loginPacket[(58 + i)] = (byte) (loginPacket[(58 + i)] ^ mac[i]);
		}

		// Bytes 64-79 hold a second digest of 0x01, the password, challengeSeed and four zero
		// bytes.
		byte[] md5mac = Md5Util.md5Concat(new byte[] { 0x01 },
				this.password.getBytes(), this.challengeSeed,
				new byte[] { 0x00, 0x00, 0x00, 0x00 });
		System.arraycopy(md5mac, 0, loginPacket, 64, md5mac.length);

		loginPacket[80] = 0x01;
		byte[] zeroPadding = new byte[12];

		/* 复制key */
		System.arraycopy(this.challengeKey, 0, loginPacket, 81, this.challengeKey.length);

		System.arraycopy(zeroPadding, 0, loginPacket, 85, 12);

		// Bytes 97-100 are only there to take part in the MD5 over bytes 0-100; the first 8 bytes
		// of that digest then overwrite bytes 97-104, so this order must stay.
		loginPacket[97] = 0x14;
		loginPacket[98] = 0x00;
		loginPacket[99] = 0x07;
		loginPacket[100]=0x0b;

		byte[] loginPacketpart = new byte[101];
		System.arraycopy(loginPacket, 0, loginPacketpart, 0, loginPacketpart.length);
		byte[] md5loginpar = Md5Util.md5(loginPacketpart);

		System.arraycopy(md5loginpar, 0, loginPacket, 97, 8);

		loginPacket[105] = 0x01;
		byte[] hostNameBytes = QuadafenUtil.copyPadded(this.hostName.getBytes(), 32);

		System.arraycopy(hostNameBytes, 0, loginPacket, 110, 32);

		System.arraycopy(new byte[4], 0, loginPacket, 142, 4);

		// authInfo is still all zero here, so bytes 146-149 are zero; after byte 3 is set, bytes
		// 150-153 become 0,0,0,31, and the same value goes into the checksum input.
		System.arraycopy(authInfo, 0, loginPacket, 146, 4);

		authInfo[3] = 31;
		System.arraycopy(authInfo, 0, loginPacket, 150, 4);

		loginPacket[162] = (byte) 0x94;
		loginPacket[166] = 6;
		loginPacket[170] = 2;
		loginPacket[174] = (byte) 0xF0;
		loginPacket[175] = 0x23;
		loginPacket[178] = 2;

		byte[] osNameBytes = QuadafenUtil.copyPadded(this.osName.getBytes(), 32);
		System.arraycopy(osNameBytes, 0, loginPacket, 182, osNameBytes.length);
		byte[] marker = QuadafenConstants.markerBytes;
		loginPacket[310] = marker[0];
		loginPacket[311] = marker[1];



		loginPacket[312] =2;
		loginPacket[313] = 12;

		// The 326-byte checksum input copies the final packet layout (bytes 0-313, authInfo, two
		// zero bytes, MAC at 320) and uses authInfo where the checksum will go, so the MAC is
		// expected to be 6 bytes long.
		byte[] checksumarr = new byte[326];
		System.arraycopy(loginPacket, 0, checksumarr, 0, 314);
		System.arraycopy(authInfo, 0, checksumarr, 314, authInfo.length);
		System.arraycopy(mac, 0, checksumarr, 320,
				mac.length);
		// 计算4字节校验和
		byte[] checksum = QuadafenUtil.checksum4(checksumarr);
		// 将校验和存入发送包
		System.arraycopy(checksum, 0, loginPacket, 314, 4);

		loginPacket[318] = 0x00;
		loginPacket[319] = 0x00;

		System.arraycopy(mac, 0, loginPacket, 320,
				mac.length);

		loginPacket[326] = 0x00;
		loginPacket[327] = 0x00;
		loginPacket[328] = (byte) 0xC2;
		loginPacket[329] = (byte) 0x66;

		DatagramPacket packet = new DatagramPacket(loginPacket, loginPacket.length, serverAddress, 61440);

		this.socket.send(packet);
		String ss = "send login packet: " + QuadafenUtil.bytesToHex(loginPacket);


		// A 0x04 reply means success and carries the token at bytes 23-38; a 0x05 reply carries an
		// error code in byte 4; any other first byte shows a generic error.
		byte[] receivePacket = new byte[45];
		packet = new DatagramPacket(receivePacket, receivePacket.length);
		this.socket.receive(packet);
		ss = "recv login packet: " + QuadafenUtil.bytesToHex(receivePacket);

		if (receivePacket[0] == 0x04) {

			System.arraycopy(receivePacket, 23, this.authToken, 0, 16);
			return true;
		}else if(receivePacket[0] == 0x05){
			String errStr;
			switch (receivePacket[4]) {
				case 1:
					errStr="List";
					break;
				case 3:
					errStr="ID or PASSWORD ERROR";
					break;
				case 11:
					errStr="MAC ERROR";
					break;
				default:
					errStr="UNKNOW ERROR";
			}
			showToast(errStr);
		}else
			showToast("UNKNOE NAME ERROR");
		return false;
	}
	/**
	 * Builds a 40-byte keep-alive packet for type 1 or 2; byte 1 takes the post-incremented
	 * sequence cut to a byte, so sequence 256 is sent as 0x00.
	 */
	public final byte[] buildPacket(int type, boolean useMarkers) {

		byte[] packetBytes = new byte[40];

		/* 0x07 */
		packetBytes[0] = 7;
		/* sequence number */
		packetBytes[1] = (byte) (sequence++);
		/* 0x00 0x28 0x00 0x0B */
		packetBytes[2] = 40; packetBytes[3] = 0; packetBytes[4] = 0x0B;

		/* 0x01 or 0x03 */
		if (type == 1 || useMarkers) {
			packetBytes[5] = 1;
		} else {
			packetBytes[5] = 3;
		}

		/* 0x0f27 或 0xdc02 */
		if (useMarkers) {
			packetBytes[6] = 0x0f;
			packetBytes[7] = 0x27;
		} else {
			packetBytes[6] = seedBytes[0];
			packetBytes[7] = seedBytes[1];
		}

		/* random key */
		packetBytes[8] = QuadafenUtil.randomByte();
		packetBytes[9] = QuadafenUtil.randomByte();

		/* Keep-alive key */
		System.arraycopy(keepAliveId, 0, packetBytes, 16, 4);

		// For type 2, bytes 24-27 first hold challengeKey so checksum2 covers it over bytes 0-27;
		// the result then replaces them and the key moves to bytes 28-31.
		if (type == 2) {

			/* challengeKey */
			System.arraycopy(challengeKey, 0, packetBytes, 24, 4);
			// 计算并替换packetBytes24,25,26,27位，校验和
			byte[] checksum = new byte[28];
			System.arraycopy(packetBytes, 0, checksum, 0, checksum.length);
			System.arraycopy(QuadafenUtil.checksum2(checksum), 0, packetBytes, 24, 4);
			System.arraycopy(challengeKey, 0, packetBytes, 28, 4);
		}

		return packetBytes;
	}

	/**
	 * 心跳包
	 */
	public final boolean keepAlive() throws IOException {
		// Each call uses a new socket and runs six steps; any receive slower than 2 seconds throws
		// out to the retry logic in runWorker, otherwise the result is true.
		resetSocket();
		++ keepAliveCount;
		String ss = "count = " + sequence + "" + keepAliveCount;
		int currentSequence = sequence;
		byte[] pkt38 = new byte[38];
		// Layout: 0xFF, passwordDigest at 1-16, authToken at 20-35, two random bytes at 36-37.
		pkt38[0] = (byte) 0xFF;
		System.arraycopy(this.passwordDigest, 0, pkt38, 0x01, this.passwordDigest.length);
		System.arraycopy(this.authToken, 0, pkt38, 0x14, this.authToken.length);
		pkt38[0x24] = QuadafenUtil.randomByte();
		pkt38[0x25] = QuadafenUtil.randomByte();
//第一步：server<-client<38 byte>
		DatagramPacket pack = new DatagramPacket(pkt38, pkt38.length,this.serverAddress, 61440);
		this.socket.send(pack);
		ss = "[rand=" + QuadafenUtil.byteToHex(pkt38[36]) + "|" + QuadafenUtil.byteToHex(pkt38[37]) + "]"+
				"send keep38.:" + QuadafenUtil.bytesToHex(pkt38);

		byte[] serverkeepPacket = new byte[64];
		pack = new DatagramPacket(serverkeepPacket, serverkeepPacket.length);
//第二步：client<-server<64 byte>
		this.socket.receive(pack);
		String.format("[rand={%s}|{%s}]recv Keep38. [{%s}.{%s}.{%s}.{%s}] 【{%s}】",
				QuadafenUtil.byteToHex(serverkeepPacket[6]),
				QuadafenUtil.byteToHex(serverkeepPacket[7]),
				QuadafenUtil.unsignedByte(serverkeepPacket[12]),
				QuadafenUtil.unsignedByte(serverkeepPacket[13]),
				QuadafenUtil.unsignedByte(serverkeepPacket[14]),
				QuadafenUtil.unsignedByte(serverkeepPacket[15]),
				QuadafenUtil.bytesToHex(serverkeepPacket));
		// 替换seedBytes
		System.arraycopy(serverkeepPacket, 28, seedBytes, 0, 2);

		pkt38 = buildPacket(1, false);
		pack = new DatagramPacket(pkt38, pkt38.length, serverAddress,61440);
//第三步：server<-client<40 byte>
		socket.send(pack);
		String.format("[seq={%s}|type={%s}][rand={%s}|{%s}]send Keep40_1. 【{%s}】",
				pkt38[1], pkt38[5],
				QuadafenUtil.byteToHex(pkt38[8]),
				QuadafenUtil.byteToHex(pkt38[9]),
				QuadafenUtil.bytesToHex(pkt38));


		byte[] serverKeepPacket40 = new byte[40];
		pack = new DatagramPacket(serverKeepPacket40, serverKeepPacket40.length);
//第四步：client<-server<40 byte>
		socket.receive(pack);
		String.format("[seq={%s}|type={%s}][rand={%s}|{%s}]send Keep40_1. 【{%s}】",
				serverKeepPacket40[1], serverKeepPacket40[5],
				QuadafenUtil.byteToHex(serverKeepPacket40[8]),
				QuadafenUtil.byteToHex(serverKeepPacket40[9]),
				QuadafenUtil.bytesToHex(serverKeepPacket40));
		// 替换keepAliveId
		System.arraycopy(serverKeepPacket40, 16, keepAliveId, 0, 4);

		// Every call uses two sequence numbers: starting from 0 the packets carry 0 and 1, and the
		// next call 2 and 3.
		pkt38 = buildPacket(2, false);
		pack = new DatagramPacket(pkt38, pkt38.length, serverAddress,61440);
//第五步：server<-client<40 byte>
		socket.send(pack);
		String.format("[seq={%s}|type={%s}][rand={%s}|{%s}]send Keep40_2. 【{%s}】",
				pkt38[1], pkt38[5],
				QuadafenUtil.byteToHex(pkt38[8]),
				QuadafenUtil.byteToHex(pkt38[9]),
				QuadafenUtil.bytesToHex(pkt38));

		byte[] recvPacket40 = new byte[40];
		pack = new DatagramPacket(recvPacket40, recvPacket40.length);
//第六步：client<-server<40 byte>
		socket.receive(pack);

		return true;
	}


	/**
	 * 重置Socket和服务器地址
	 */
	public final void resetSocket() {
		String str = "";
		try {
			if (this.socket != null) {
				socket.close();
				socket = null;
			}
			// Closing the old socket first means only one socket is open; the new one binds to any
			// free local port.
			socket = new DatagramSocket();
			socket.setSoTimeout(2000);
			serverAddress = InetAddress.getByName("");
			return;
		}catch(SocketException e){
			str = "Port conflict" + e.getMessage();
		}catch(UnknownHostException e){
		}catch(Exception e){
			e.printStackTrace();
			str = e.getMessage();
		}
		// Reached only when something failed; an UnknownHostException leaves the message empty.
		showToast(str);
	}

	/*
	 * 启动工作线程
	 */
	public final void startWorker() {
		// The lock and null check keep a single worker even when onStartCommand runs again.
		synchronized (this) {
			if (workerThread == null) {
				workerThread = new Thread(new ServiceTask(this));
				workerThread.start();
			}
		}
	}

	/*
	 * 停止工作线程
	 */
	public final void stopWorker() {
		synchronized (this) {

			if (workerThread != null) {
				// The field is cleared before the interrupt so that startWorker can later create a
				// new thread.
				Thread t = workerThread;
				workerThread = null;
				t.interrupt();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		wifiReceiver = new WifiStateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// Registered here and unregistered in onDestroy, so it lives as long as the service does.
		registerReceiver(wifiReceiver, intentFilter);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		stopWorker();
		if (wifiReceiver != null) {
			unregisterReceiver(wifiReceiver);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart after the process was killed brings no intent, and so no login info.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// username and password are copied out before the worker starts because sendLoginPacket
		// reads these fields.
		loginInfo = (MacAddress) intent.getSerializableExtra("info");
		username = loginInfo.username;
		password = loginInfo.password;

		startWorker();
		return super.onStartCommand(intent, flags, startId);
	}

}
