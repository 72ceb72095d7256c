/*
 * Unlocks a card reader over Bluetooth LE by handing it the card ID given to the constructor, and
 * reports one of the result codes below to onFinishCallBackListener. doInBackground validates the
 * ID and starts a 2-second scan, then connects to the strongest matching reader. From there it
 * takes one of two paths. For a reader named "RFIDeas", the phone discovers services and writes
 * the card bytes to a characteristic itself. For any other reader, the phone opens its own GATT
 * server and runs a three-step challenge exchange, tracked in authenticateState, before notifying
 * the card ID; a 5-second Timer reports failure if that exchange does not finish.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.bleServices;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.spec.SecretKeySpec;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.SynappxGoApplication;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelAsyncTask;

/**
 * Main logic for Bluetooth card reader unlock operation.
 *
 * Uses AsyncTask to run scan on background
 * UI should trigger following events based on task results:
 * SUCCESS - show success on UI,
 * ERROR_INVALID_CARD_NUMBER - invalid card id received
 * ERROR_NO_DEVICE_FOUND - unable to discover printer
 * ERROR_NO_SERVICE_FOUND - unable to discover printer services
 * ERROR_NO_CHRACTERISTIC_FOUND - unable to write card id to the printer
 */
public class UnlockDeviceTask extends MarvelAsyncTask {
	
	private final static String Tag = "UnlockDeviceTask";
	/**
	 * Result codes passed to onSuccessFully or onFailed; writeCardNumber also returns them as its
	 * result.
	 */
	public static final int SUCCESS = 0;
	public static final int ERROR_INVALID_CARD_NUMBER = 1;
	public static final int ERROR_NO_DEVICE_FOUND = 2;
	public static final int ERROR_NO_SERVICE_FOUND = 3;
	public static final int ERROR_NO_CHRACTERISTIC_FOUND = 4;
	/**
	 * Returned by writeCardNumber when the connect permission check fails just before the write.
	 */
	public static final int ERROR_WRITING_CARD_NUMBER = 5;

	/**
	 * Scan length in milliseconds, used as the postDelayed delay that stops the scan.
	 */
	private static final long SCAN_PERIOD = 2000;

	private final BluetoothLeScanner btScanner;
	private final BluetoothManager btManager;
	/**
	 * AES key built from the MASTER_KEY app property; the server callback uses it to encrypt the
	 * step 1 value and decrypt the step 3 value.
	 */
	private   final SecretKeySpec key;
	
	/**
	 * Filled by MarvelScanCallback during the scan window and read by selectDevice after the scan
	 * stops.
	 */
	private final List<ScanResult> results = new ArrayList<>();
	private final Handler handler = new Handler();
	private final String cardId;
	/**
	 * Minimum RSSI a reader must reach to be selected; readers weaker than this are ignored even
	 * if they are the only match.
	 */
	private int threshold;

	Timer timer = new Timer();

	/**
	 * Reports ERROR_NO_DEVICE_FOUND; posted to the UI thread by the timeout task and by an
	 * unsuccessful disconnect.
	 */
	final Runnable setFinishFailed = () -> onFinishCallBackListener.onFailed(ERROR_NO_DEVICE_FOUND,context);

	/**
	 * Timeout for the server-side exchange, scheduled 5000 ms after connecting to a non-RFIDeas
	 * reader and cancelled on success or on an error disconnect. When it fires, it reports failure
	 * on the UI thread, closes the GATT server and disconnects the client.
	 */
	TimerTask task = new TimerTask() {
		@SuppressWarnings("MissingPermission")
		@Override
		public void run() {

			((Activity)context).runOnUiThread(setFinishFailed);
			stopServer();
			// The same guard appears throughout: it returns early only on Android 12 or later when
			// the runtime Bluetooth permission is not granted, because older versions have no
			// runtime check.
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)!=  PackageManager.PERMISSION_GRANTED &&
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
				return;
			bluetoothGatt.disconnect();
			return;
		}
	};


	/**
	 * Resolves the LE scanner and builds the AES key up front, so the later callbacks can use them
	 * without further setup.
	 */
	public UnlockDeviceTask(Activity context,boolean hasProgress, String cardId,int threshold) {
		super(context,hasProgress);
		this.cardId = cardId;
		this.threshold = threshold;
		this.btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		this.btScanner = btManager.getAdapter().getBluetoothLeScanner();

		// Crypt.getAsByteArray turns the stored property into the raw key bytes for SecretKeySpec.
		String masterKey = ((SynappxGoApplication)context.getApplicationContext()).getAppProperty("MASTER_KEY");

		byte[] keyBytes = Crypt.getAsByteArray(masterKey);
		this.key = new SecretKeySpec(keyBytes, "AES");
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// A null or empty ID fails at once with ERROR_INVALID_CARD_NUMBER and no scan is started;
		// other format problems surface later, during writeCardNumber.
		if (isValidCardId(cardId))
			scan();
		else
			onFinishCallBackListener.onFailed(ERROR_INVALID_CARD_NUMBER, context);
		return null;
	}

	private boolean isValidCardId(String cardId) {
		return cardId != null && !cardId.isEmpty();
	}

	private void scan() {
		// Clears matches left over from an earlier run so they cannot be chosen again.
		results.clear();
		setFilters();
		ScanSettings settings = setScanSettings();
		ScanCallback scanCallback = new MarvelScanCallback();

		if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN)!=  PackageManager.PERMISSION_GRANTED
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			return;

		// The scan runs with no filters, so every advertisement reaches MarvelScanCallback, which
		// does the name and service matching itself.
		btScanner.startScan(null, settings, scanCallback);

		Log.d(Tag,"scan started");

		// After SCAN_PERIOD the scan is stopped and the collected results are evaluated; the
		// connection itself is made from this delayed runnable.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN)!=  PackageManager.PERMISSION_GRANTED
						&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
					return;

				btScanner.stopScan(scanCallback);
				Log.d(Tag,"scan stopped");
				// There are two failure routes: no results at all, or results where none pass
				// selectDevice's data and RSSI checks. Both report ERROR_NO_DEVICE_FOUND.
				if (results.size() > 0) {
					deviceSelected = selectDevice(results);
					BluetoothGattCallback gattCallback = new MarvelGattCallback();
					// connectGatt with autoConnect false asks for a direct connection; the rest of
					// the flow continues in MarvelGattCallback.onConnectionStateChange.
					if (deviceSelected != null)
						bluetoothGatt = deviceSelected.connectGatt(context, false, gattCallback);
					else
						onFinishCallBackListener.onFailed(ERROR_NO_DEVICE_FOUND, context);
				}
				else
					onFinishCallBackListener.onFailed(ERROR_NO_DEVICE_FOUND, context);
			}
		}, SCAN_PERIOD);
	}

	/**
	 * Builds device name filters for the scan.
	 * @return list of scan filters
	 */
	private List<ScanFilter> setFilters(){
		final String[] SCANNED_BLUETOOTCH_NAMES = {"RFIDeas"};
		// Builds one device-name filter for each entry in the array.
		List<ScanFilter> filters = new ArrayList<ScanFilter>();
		for (String name : SCANNED_BLUETOOTCH_NAMES){
			ScanFilter filter = new ScanFilter.Builder()
					.setDeviceName(name)
					.build();
			filters.add(filter);
		}
		return filters;

	}
	
	private ScanSettings setScanSettings(){
		// Low-latency mode with a report delay of 0 delivers each matching advertisement to
		// onScanResult as it arrives, rather than in batches.
		return new ScanSettings.Builder()
				.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
				.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
				.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
				.setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT)
				.setReportDelay(0)
				.build();
	}
	
	/**
	 * Picks the reader with the highest RSSI among results whose manufacturer data matches one of
	 * the two known byte patterns. For example, with threshold -70 and matches at -80, -65 and
	 * -60, the -80 reader is skipped, -65 is taken, and then -60 replaces it. The result is null
	 * if nothing qualifies or the connect permission is missing.
	 */
	private BluetoothDevice selectDevice(List<ScanResult> results){
		BluetoothDevice deviceSelected = null;
		int rssiValue;
		// The starting value of -127 lets any qualifying RSSI become the first maximum.
		int rssiMax = -127;
		
		for (ScanResult sr : results) {
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)!=  PackageManager.PERMISSION_GRANTED &&
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
				return null;
			Log.d(Tag,"Device : "+sr.getDevice().getName()+ " RSSI : "+ sr.getRssi());
			// Each manufacturer ID is paired with its own expected payload, so a device passes
			// only when the data under that ID matches exactly.
			if (isCorrectManufacturerData(sr,65282,RFIDeas.ManufacturerData) ||
					isCorrectManufacturerData(sr,1874,Elatec.ManufacturerData)) {
				rssiValue = sr.getRssi();
				if( rssiValue >= threshold ){
					if ( rssiValue > rssiMax ){
						deviceSelected= sr.getDevice() ;
						rssiMax=rssiValue ;
					}
				}
			}
		}

		Log.d(Tag,"Connection Threshold : "+ " " + threshold +"  rssiMax Value : "+ rssiMax);
		return deviceSelected;
	}
	
	/**
	 * Arrays.equals compares length and every byte, so a longer or shorter payload under the same
	 * manufacturer ID does not match.
	 */
	private boolean isCorrectManufacturerData(ScanResult scanResult,int manufacturerId,byte[] card){
		byte [] packet_Data = scanResult.getScanRecord().getManufacturerSpecificData(manufacturerId);
		return Arrays.equals(packet_Data,card);
	}
	
	/**
	 * Returns true if any advertised service UUID equals Elatec.SERVICE_UUID; a record with no
	 * service list returns false.
	 */
	private boolean matchesServiceUuids(List<ParcelUuid> serviceUuids) {
		if (serviceUuids == null)
			return false;
			
		for(ParcelUuid parcelUuid : serviceUuids) {
			boolean result = parcelUuid.getUuid().compareTo(Elatec.SERVICE_UUID.getUuid()) == 0;
			if(result)
				return true;
		}
		return false;
	}
	
	/**
	 * Finds the card-number characteristic inside the expected service and writes the encoded card
	 * ID to it. It returns ERROR_NO_SERVICE_FOUND for a null list, and stays at
	 * ERROR_NO_CHRACTERISTIC_FOUND if the service or characteristic is not present.
	 */
	private int writeCardNumber(List<BluetoothGattService> services) {
		int result=ERROR_NO_CHRACTERISTIC_FOUND;
		if (services == null)
			return ERROR_NO_SERVICE_FOUND;
		String service_id_str = "0000a800-0000-1000-8000-00805f9b0c27";
		String characteristic_id_str = "0000aa00-0000-1000-8000-00805f9b0c27";
			
		// The label lets every exit from the inner loop also end the service loop, so the write
		// happens at most once.
		loop:
	      for(BluetoothGattService service : services)  {
	    	  String service_id = service.getUuid().toString();
	    	  Log.d(Tag,"BLE service discovered: "+service_id);
	    	  if (service_id.equals(service_id_str)) {
	    		  for(BluetoothGattCharacteristic characteristic : service.getCharacteristics())
	    		  {
					String characteristic_id = characteristic.getUuid().toString();
		    		Log.d(Tag,"BLE characteristic discovered: "+characteristic_id);
					if (characteristic_id.equals(characteristic_id_str)) { // Card Number characteristic
						BluetoothGattCharacteristic mcharacteristic = service.getCharacteristic(characteristic.getUuid());
						String normilized_card_id =cardId;
						// Odd-length IDs get a leading zero so the hex digits pair into whole
						// bytes; for example, "ABC" becomes "0ABC".
						if (cardId.length() % 2 != 0) {
							normilized_card_id = "0" + cardId;
						}
						// This is a fixed 20-byte payload, and bytes past the encoded ID stay
						// zero. For "0ABC" it is {16, 0x0A, 0xBC, 0, ...}, where 16 = 4 / 2 * 8
						// bits.
						byte[] result_bytes = new byte[20];
						try {
							// first byte holds the card number length in bits
							result_bytes[0] = (byte) (normilized_card_id.length() / 2 * 8);
							int j = 1;
							for (int i = 0; i < normilized_card_id.length(); i += 2) {
								// Each pair of characters is parsed as one base-16 byte. A non-hex
								// character throws NumberFormatException, which ends the search
								// with ERROR_INVALID_CARD_NUMBER and nothing is written.
								String single_byte_string = String.format("%c%c", normilized_card_id.charAt(i), normilized_card_id.charAt(i + 1));
								byte b = (byte) Integer.parseInt(single_byte_string, 16);
								result_bytes[j++] = b;
							}
						}
						catch (NumberFormatException e){
							result=ERROR_INVALID_CARD_NUMBER;
							break loop;
						}

						mcharacteristic.setValue(result_bytes);
						if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)!=  PackageManager.PERMISSION_GRANTED &&
								Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
							result=ERROR_WRITING_CARD_NUMBER;
							break loop;
						}

						// SUCCESS here means the write was queued; once the write completes,
						// onCharacteristicWrite disconnects.
						bluetoothGatt.writeCharacteristic(mcharacteristic);
						Log.d(Tag,"Write card value for characteristic");
						result=SUCCESS;
						break loop;
					}
	    		  }
	    	  }
		}	
		return result;
	}


	/**
	 * Keeps a result when its device name is exactly "RFIDeas" or when it advertises the Elatec
	 * service UUID; all other advertisements are dropped.
	 */
	private class MarvelScanCallback extends ScanCallback {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)==  PackageManager.PERMISSION_GRANTED ||
					Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
				if (((result.getDevice().getName() != null) && (result.getDevice().getName().equals("RFIDeas"))) ||
						(matchesServiceUuids(result.getScanRecord().getServiceUuids())))
					results.add(result);

		}
	}

	/**
	 * Drives the client connection to the selected reader and chooses between the direct-write
	 * path and the server-side exchange.
	 */
	private class MarvelGattCallback extends BluetoothGattCallback {
		@SuppressWarnings("MissingPermission")
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, final int status, int newState) {
			Log.d(Tag,"device state changed to "+ newState);

			if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)!=  PackageManager.PERMISSION_GRANTED &&
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
				return;

			switch (newState) {
			case BluetoothProfile.STATE_DISCONNECTED:
					Log.d(Tag,"device disconnected");
					// The handle is closed on every disconnect. Failure is reported only when the
					// status is not GATT_SUCCESS, and in that case the pending timeout is
					// cancelled first so the failure is not reported twice.
					gatt.close();
					if (status != BluetoothGatt.GATT_SUCCESS) {
						task.cancel();
						((Activity) context).runOnUiThread(setFinishFailed);
					}
				break;
			case BluetoothProfile.STATE_CONNECTED:

				// Readers named "RFIDeas" (matched case-insensitively) take the direct-write path
				// through service discovery. Every other reader takes the server-side exchange,
				// which is guarded by the 5000 ms timeout.
				if(gatt.getDevice().getName()!=null && gatt.getDevice().getName().equalsIgnoreCase("RFIDeas")) {
					bluetoothGatt.discoverServices();
				} else {
					startServer();
					timer.schedule(task, 5000);
				}
				Log.d(Tag,"device connected");

				break;
			default:
				Log.d(Tag,"unknown state change");
				break;
			}
		}
		
		@Override
	    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// writeCardNumber runs on the callback thread, and its result is delivered to the
			// listener on the UI thread.
			final int writeCardNumber =  writeCardNumber(bluetoothGatt.getServices());
			((Activity) context).runOnUiThread(() ->
			{
				if (writeCardNumber==SUCCESS)
					onFinishCallBackListener.onSuccessFully(writeCardNumber,context);
				else
					onFinishCallBackListener.onFailed(writeCardNumber, context);
			});
		}
		
		@Override
	    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

			if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)!=  PackageManager.PERMISSION_GRANTED &&
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
				return;

	        // Disconnecting after the write leads to onConnectionStateChange, where the connection
	        // is closed.
	        bluetoothGatt.disconnect();
	    }
	}

	/**
	 * Set by startServer and closed by stopServer; the server callback sends its responses and
	 * notifications through it.
	 */
	BluetoothGattServer mBluetoothGattServer;

	@SuppressWarnings("MissingPermission")
	private void startServer() {
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)!=  PackageManager.PERMISSION_GRANTED
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			return;

		// If openGattServer returns null, no service is added and the exchange simply never
		// starts, so only the timeout can end it.
		mBluetoothGattServer = btManager.openGattServer(context, mGattServerCallback);
		if (mBluetoothGattServer == null) {
			return;
		}
		mBluetoothGattServer.addService(Elatec.createIdCardService());
	}

	@SuppressWarnings("MissingPermission")
	private void stopServer() {
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)!=  PackageManager.PERMISSION_GRANTED
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			return;
		if (mBluetoothGattServer != null){
			mBluetoothGattServer.close();
			return;
		}
	}

	/**
	 * These are the three states of the exchange on the card-number characteristic; each write
	 * request moves the state on by one step.
	 */
	private enum AuthenticationSteps {Step1RandomNumberTWN, Step2RandomNumberPhone, Step3EncryptRandomNumberPhone};

	private AuthenticationSteps authenticateState;

	private BluetoothDevice deviceSelected;
	private BluetoothGatt bluetoothGatt;

	/**
	 * The phone's random challenge from step 2, kept so step 3 can compare against it; it is
	 * cleared on disconnect.
	 */
	private byte[] rand_phone;

	/**
	 * This is the length of the random challenge and also the size of the buffer that
	 * HexStringToByteArray fills.
	 */
	private static final int DATA_SIZE = 16;
	/**
	 * Number of hex characters the card ID is left-padded to, which is 10 bytes once decoded.
	 */
	private static final int DATA_SIZE_CARD = 20;

	/**
	 * Implements the phone side of the exchange. The reader writes to the card-number
	 * characteristic, and the phone answers each write with a notification on that same
	 * characteristic.
	 */
	private final BluetoothGattServerCallback mGattServerCallback = new BluetoothGattServerCallback() {

		@Override
		public void onConnectionStateChange(BluetoothDevice device, final int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.d(Tag, "GATT Server connected\n");
				// Every new connection starts the exchange over at step 1.
				authenticateState = AuthenticationSteps.Step1RandomNumberTWN;
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.d(Tag, "GATT Server disconnected\n");
				// Clearing the challenge on disconnect means a step 3 write on a later connection
				// cannot match an old challenge.
				rand_phone = null;
				authenticateState = AuthenticationSteps.Step1RandomNumberTWN;
			} else {
				Log.d(Tag, "GATT Server newState: " +newState + "\n");
			}
		}

		@Override
		@SuppressWarnings("MissingPermission")
		public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
												 BluetoothGattCharacteristic characteristic, boolean preparedWrite,
												 boolean responseNeeded, int offset, byte[] value) {
			// Writes to any other characteristic are rejected with GATT_FAILURE, and the exchange
			// state is left unchanged.
			if (!Elatec.CARD_NUMBER.getUuid().equals(characteristic.getUuid())) {
				Log.e(Tag, "Invalid Characteristic Write: " + characteristic.getUuid());
				mBluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_FAILURE, 0, null);
				return;
			}
			//noinspection MissingPermission
			Log.d(Tag, "Write request received with responseNeeded = "+responseNeeded);
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)==  PackageManager.PERMISSION_GRANTED ||
					Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
				if (responseNeeded) {
					// The write is acknowledged before the step logic runs, so the reader receives
					// GATT_SUCCESS even if a later step fails.
					mBluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, new byte[]{1, 2});
					Log.d(Tag, "Response to write request sent");
				}

				Log.d(Tag, "Characteristic Write request: " + Arrays.toString(value));
				switch (authenticateState) {
					case Step1RandomNumberTWN:
						Log.d(Tag, "Write rand_twn requested (Step 1 authentication)" + Arrays.toString(value));
						try {
							// Step 1: the reader's value is encrypted with the shared key and sent
							// back by notification. If encryption throws, the state stays at step
							// 1.
							byte[] e_rand_twn = Crypt.encryptData(value, key);
							characteristic.setValue(e_rand_twn);
							Log.d(Tag, "notifyCharacteristicChanged with rand_phone (Step 1 authentication) succeeded: " +
									mBluetoothGattServer.notifyCharacteristicChanged(device, characteristic, false));
							Log.d(Tag, "notifyCharacteristicChanged with e_rand_twn (Step 1 authentication): " + Arrays.toString(e_rand_twn));
							authenticateState = AuthenticationSteps.Step2RandomNumberPhone;
						} catch (GeneralSecurityException e) {
							e.printStackTrace();
						}
						break;
					case Step2RandomNumberPhone:
						Log.d(Tag, "Get rand_phone requested (Step 2 authentication), write value ignored: " + Arrays.toString(value));

						// Step 2: the written value is ignored, and a fresh 16-byte challenge is
						// generated and notified to the reader.
						rand_phone = generateRandom();
						characteristic.setValue(rand_phone);
						Log.d(Tag, "notifyCharacteristicChanged with rand_phone (Step 2 authentication) succeeded: " +
								mBluetoothGattServer.notifyCharacteristicChanged(device, characteristic, false));
						Log.d(Tag, "notifyCharacteristicChanged with e_rand_twn (Step 2 authentication): " + Arrays.toString(rand_phone));
						authenticateState = AuthenticationSteps.Step3EncryptRandomNumberPhone;
						break;
					case Step3EncryptRandomNumberPhone:
						try {
							// Step 3: the reader must return the challenge encrypted with the same
							// key. On a mismatch or a decrypt error nothing is sent, and the state
							// stays at step 3.
							if (Arrays.equals(rand_phone, Crypt.decryptData(value, key))) {
								Log.d(Tag, "Write e_rand_twn requested (Step 3 authentication): " + Arrays.toString(rand_phone));


								if(cardId != null){
									// For example, "1234" is padded to sixteen zeros followed by
									// "1234", which decodes to a 16-byte array with 0x12 and 0x34
									// at indexes 8 and 9 and zeros everywhere else.
									final byte[] id = HexStringToByteArray(padLeftZeros(cardId,DATA_SIZE_CARD));

									characteristic.setValue(id);
									mBluetoothGattServer.notifyCharacteristicChanged(device, characteristic, false);
									Log.d(Tag, "Card Id sent");
									authenticateState = AuthenticationSteps.Step1RandomNumberTWN;


									((Activity) context).runOnUiThread(()->
									{
										onFinishCallBackListener.onSuccessFully(SUCCESS,context);
									});

									// Success is posted to the UI thread before the server is
									// closed and the client disconnected.
									stopServer();

									// cancel the timeout so that onFailed is not reported after success
									task.cancel();
									// Cancelling the Timer itself also discards any tasks still
									// scheduled on it.
									timer.cancel();
									bluetoothGatt.disconnect();
								}else{

									Log.d(Tag, "Card ID is null");

								}

							}
						} catch (GeneralSecurityException e) {
							e.printStackTrace();
							Log.d(Tag, "Procedure failed!");
						}
						break;
				}
			}
		}


		// Returns the input unchanged when it is already at least length characters long;
		// otherwise it prepends zeros up to length.
		private String padLeftZeros(String inputString, int length) {
			if (inputString.length() >= length) {
				return inputString;
			}
			StringBuilder sb = new StringBuilder();
			while (sb.length() < length - inputString.length()) {
				sb.append('0');
			}
			sb.append(inputString);
			return sb.toString();
		}

		private byte[] generateRandom() {
			// A new SecureRandom is created for each challenge.
			SecureRandom nextRandom = new SecureRandom();
			byte[] rand_twn = new byte[DATA_SIZE];
			nextRandom.nextBytes(rand_twn);
			return rand_twn;
		}

		private byte[] HexStringToByteArray(String s) throws IllegalArgumentException {
		/*
		 *  convert String of Hex characters to underlying byte representation,
		 *  two hex characters per byte, into a buffer of DATA_SIZE bytes
		 *  eg. s = "a51c" ==> return byte array starting with {0xa5, 0x1c}
		 */
			int len = s.length();
			if (len % 2 == 1) {
				throw new IllegalArgumentException("Hex string must have an even number of characters");
			}
			// The output is always DATA_SIZE bytes long, and the decoded digits fill it from index
			// 0, so shorter inputs leave trailing zero bytes.
			byte[] data = new byte[DATA_SIZE];
			for (int i = 0; i < len; i += 2) {
				data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
						+ Character.digit(s.charAt(i+1), 16));
			}
			return data;
		}
	};

}
