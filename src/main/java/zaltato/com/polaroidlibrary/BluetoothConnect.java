/*
 * Drives one print job to a paired Bluetooth printer and reacts to its status reply. startPrinter
 * stores the context and file, gets the adapter, creates the paired-device lists and calls
 * getPairedDevices, which picks the first bonded device whose name contains a fixed substring and
 * passes it to connectMySocket. The UserInterface thread opens an insecure RFCOMM socket, writes a
 * fixed command and starts a reader thread running printInputStream, which reads at least nine
 * bytes, closes the socket and passes the ninth byte to handleResponse. A zero status sends the
 * file through the system Bluetooth share activity, and any other value shows an alert through
 * showProgressDialogToast. The socket, its streams, the chosen device and the progress dialog are
 * fields shared across these threads, so startPrinter must run first because it sets context and
 * the lists.
 */
package zaltato.com.polaroidlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BluetoothConnect extends Activity{

	


	/**
	 * Shown by the UserInterface constructor while connecting, and dismissed once the connection
	 * attempt succeeds or fails.
	 */
	ProgressDialog progressDialog;
	/**
	 * Set by startPrinter only when the file is non-null; startIntent refuses to share while it is
	 * still null.
	 */
	File myFile=null;

	BluetoothAdapter bluetoothAdapter = null;

	ArrayList<BluetoothDevice> arrayListBluetoothDevices = null;
	ArrayAdapter<String> detectedAdapter;
	
	Button buttonOnOff;
	/**
	 * Read only by onCreate to pick the toggle button's label.
	 */
	Boolean isBluetoothOn = false;

	/**
	 * Service record UUID used for both the first and the fallback socket in UserInterface.run.
	 */
	UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
	/**
	 * Replaced on every connection attempt; closeSocket and the reader thread both act on whatever
	 * socket this field holds at that moment.
	 */
	BluetoothSocket socket = null;
	BluetoothDevice bdDevice;
	/**
	 * Display strings and device objects are added together in getPairedDevices, so both lists
	 * stay the same length.
	 */
	ArrayList<String> arrayListpaired;
	ArrayAdapter<String> adapter;
	ArrayList<BluetoothDevice> arrayListPairedBluetoothDevices;
	/**
	 * Streams of the current socket, assigned only after a successful connect and closed by
	 * closeSocket.
	 */
	InputStream is1;
	OutputStream os1;
	/**
	 * Caller's context passed to startPrinter; dialogs, receivers and activity launches all go
	 * through it rather than through this Activity.
	 */
	Context context;
	AlertDialog alertDialog;
	String mdeviceadd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The label is updated only when a button has been assigned; with isBluetoothOn false it
		// reads "On".
		if (buttonOnOff != null) {
			if (isBluetoothOn) {
				buttonOnOff.setText("Bluetooth Off");
			} else {
				buttonOnOff.setText("On");
			}
		}
	}


	/**
	 * Precondition: startPrinter has already created arrayListpaired and
	 * arrayListPairedBluetoothDevices, which this method appends to.
	 */
	public void getPairedDevices() {
		if(bluetoothAdapter!=null){
			if (!bluetoothAdapter.isEnabled()) {
				bluetoothAdapter.enable();
				try {
					// enable() returns before the adapter has finished turning on, so the thread
					// waits two seconds before reading bonded devices.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			Set<BluetoothDevice> pairedDevice = bluetoothAdapter.getBondedDevices();

			if (pairedDevice.size() > 0) {
				// The substring match is case-sensitive, and the loop breaks on the first match,
				// so each call adds at most one device.
				TOP:for (BluetoothDevice device : pairedDevice) {
					if(device.getName().contains("Polaroid ZIP")){
						mdeviceadd = device.getAddress();
						this.arrayListpaired.add(device.getName() + "\n"
								+ device.getAddress());
						this.arrayListPairedBluetoothDevices.add(device);
						Log.i("tag-blue", device.getAddress() + " " + device.getName());
						break TOP;
					}
				}
			}
			// A non-empty list leads to the connection thread; an empty one means no bonded device
			// matched the name.
			if(arrayListPairedBluetoothDevices.size()>0){
				connectMySocket();
			}else{
				showProgressDialogToast("Please pair polaroid");
			}
		}else{
			showProgressDialogToast("Device does not support Bluetooth");
		}
	}    


	private void dismissProgressDialog() {
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}


	/**
	 * Calls BluetoothDevice.createBond through reflection and unboxes its Boolean result; any
	 * lookup or invocation error propagates to the caller, which ListItemClicked catches.
	 */
	public boolean createBond(BluetoothDevice btDevice) throws Exception {
		Class<?> btDeviceInstance =Class.forName("android.bluetooth.BluetoothDevice");

		Method createBondMethod = btDeviceInstance.getMethod("createBond");

		Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
		return returnValue.booleanValue();
	}


	/* 
	 * This method starts the search for nearby devices. When the search starts, 
	 * it uses the BroadcastReceiver below to register the ACTION_FOUND action
	 * When this action occurs, we get the remote bluetooth device from the intent,
	 * and update the ArrayLists of bluetooth device and strings
	 */

	private void startSearching() {
		Log.i("Log", "in the start searching method");

		IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);

		// Discovery results are delivered to myReceiver through the stored context, so context
		// must be set before this runs.
		context.registerReceiver(myReceiver, intentFilter);

		IntentFilter bondIntent = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

		context.registerReceiver(myReceiver, intentFilter);

		bluetoothAdapter.startDiscovery();

	}
	
	
	/*
	 * Asks the user to make this device discoverable for 300 seconds
	 */

	private void makeDiscoverable() {

		Intent discoverableItnent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);

		discoverableItnent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);

		// Launched from the stored context, so startPrinter must have set it first.
		context.startActivity(discoverableItnent);

		Log.i("Log", "Discoverable ");

	}


	/**
	 * The UserInterface constructor runs on this calling thread and shows the progress dialog; the
	 * connection work itself runs on the new thread.
	 */
	public void connectMySocket() {
		UserInterface userInterface = new UserInterface();
		userInterface.start();
	}

	
	public void printInputStream() {
		Log.i("BTSPPSRV", "Data listening started");
		// 34-byte buffer, but the loop below stops as soon as nine bytes have arrived.
		byte b[] = new byte[34];
		try {
			int n = 0, r;
			// Reads accumulate until at least nine bytes have been read or read() returns 0 or -1.
			// For example, reads of 4 and then 6 bytes give n = 10 and the loop stops, while a
			// stream that ends after 5 bytes leaves n = 5 and shows the retry message.
			while (n < 9 && (r = is1.read(b, n, b.length - n)) > 0) {
				n += r;
			}
			// The socket is closed before the status is handled, so each connection carries
			// exactly one command and one reply.
			closeSocket();
			if (n < 9) {
				showProgressDialogToast("Please try again..");
			} else {
				// Index 8 is the ninth byte received, which is taken as the printer's status code.
				handleResponse(b[8]);
			}
		} catch (IOException e) {
			closeSocket();
			Log.e("BTSPPSRV", "Exception in reading: " + e.getMessage());
			e.printStackTrace();
			showProgressDialogToast("Please try again..");
		}

		Log.i("BTSPPSRV", "Data listening stopped");
	}

	private void closeSocket() {
		// Closes input, output and then the socket; the first exception skips the remaining closes
		// and is only printed.
		try {
			if (is1 != null) is1.close();
			if (os1 != null) os1.close();
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	class UserInterface extends Thread {

		public UserInterface() {
			// Always connects to the first entry that getPairedDevices added.
			bdDevice = arrayListPairedBluetoothDevices.get(0);

			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Connecting Printer..");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		public void run() {
			// Gives this worker thread its own Looper; each UserInterface is a new thread, so
			// prepare is called only once per thread.
			Looper.prepare();
			try {
				BluetoothDevice device1 = bluetoothAdapter.getRemoteDevice(bdDevice.getAddress());
				// A socket left open by an earlier run is closed, together with its streams,
				// before a new one is created.
				if(socket!=null && socket.isConnected()){
					is1.close();
					os1.close();
					socket.close();
				}
				try {
					socket = device1.createInsecureRfcommSocketToServiceRecord(SERIAL_UUID);
				} catch (Exception e) {
					Log.e("", "Error creating socket");
				}
				// Discovery is cancelled so that connect() does not run while a scan is in
				// progress.
				if(bluetoothAdapter.isDiscovering()){
					bluetoothAdapter.cancelDiscovery();
				}
				try {
					socket.connect();
					Log.e("", "Connected Rfcomm");
				} catch (IOException e) {
					Log.e("", e.getMessage());
					// After a failed connect, everything is closed and one more socket of the same
					// kind is tried; a second failure is only logged, and the isConnected check
					// below decides the outcome.
					closeSocket();
					try {
						Log.e("", "trying fallback...");
						socket = device1.createInsecureRfcommSocketToServiceRecord(SERIAL_UUID);
						socket.connect();
						Log.e("", "Connected serial UDID");
					} catch (Exception e2) {
						Log.e("", "Couldn't establish Bluetooth connection!");
					}
				}
				
				if (socket.isConnected()) {
					dismissProgressDialog();
					os1 = socket.getOutputStream();
					is1 = socket.getInputStream();
					Log.i("TAG", "Socket Connected");
					os1.flush();
					// Fixed 16-byte command sent to the printer once the socket is connected, with
					// a flush before and after it.
					os1.write(new byte[]{0x1b,0x2a,0x43,0x41,0x00,0x00,0x00,0x00,0x00,0x73,0x5c,0x01,0x00,0x00,0x00,0x00});
					os1.flush();
					
					// The reply is read on a separate thread, so this connection thread ends right
					// after sending.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							printInputStream();
						}
					}).start();
					
				} else {
					dismissProgressDialog();
					showProgressDialogToast("Please restart polaroid bluetooth");
					closeSocket();
					Log.i("TAG", "Socket Disconnected");
				}
				Log.i("Log", "Removed" + bdDevice.getName());
			} catch (Exception e) {
				Log.i("Log", "Under Catch of thread");
				e.printStackTrace();
				closeSocket();
				dismissProgressDialog();
				showProgressDialogToast("Please try again..");
			}
		}

	};

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Message.obtain();

			String action = intent.getAction();

			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				Toast.makeText(context, "ACTION_FOUND", Toast.LENGTH_SHORT).show();

				BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// The first found device is added unconditionally; later ones are added only if no
				// stored device has the same address, so a device reported twice by discovery
				// appears once.
				if (arrayListBluetoothDevices.size() < 1) // this checks if the size of bluetooth device is 0,then add the 
				{											// device to the arraylist.
					detectedAdapter.add(btDevice.getName() + "\n" + btDevice.getAddress());
					arrayListBluetoothDevices.add(btDevice);
					detectedAdapter.notifyDataSetChanged();
				}
				else
				{
					boolean flag = true;    // flag to indicate that particular device is already in the arlist or not

					for(int i = 0; i<arrayListBluetoothDevices.size();i++)
					{
						if(btDevice.getAddress().equals(arrayListBluetoothDevices.get(i).getAddress()))
						{
							flag = false;
						}
					}
					if(flag == true)
					{
						detectedAdapter.add(btDevice.getName() + "\n" + btDevice.getAddress());
						arrayListBluetoothDevices.add(btDevice);
						detectedAdapter.notifyDataSetChanged();
					}
				}
			} else {
				Toast.makeText(context, "ACTION_NOT_FOUND", Toast.LENGTH_SHORT).show();
			}
		}
	};

	class ListItemClicked implements AdapterView.OnItemClickListener 
	{
		public void onItemClick(AdapterView<?> arg0, View item, int position , long enableddlong) 
		{
			bdDevice = arrayListBluetoothDevices.get(position);
			Log.i("Log", "The dvice : "+bdDevice.toString());

			Boolean isBonded = false;
			try {
				// A successful bond request reruns getPairedDevices, which appends to the paired
				// lists again and may start a new connection.
				isBonded = createBond(bdDevice);
				if(isBonded)
				{

					getPairedDevices();
					adapter.notifyDataSetChanged();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.i("Log", "The bond is created: "+isBonded);
		}
	}



	public void startIntent(){

		// Sharing needs the file stored by startPrinter; without it the user is told to pick an
		// image.
		if(myFile == null){
			showProgressDialogToast("Please select Image..");
			return;
		}

		dismissProgressDialog();
		String package_name=null;
		String class_name=null;
		boolean nameFound=false;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);        
		intent.setType("image/png");        
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(myFile));

		//get all share options
		List<ResolveInfo> list_share = context.getPackageManager().queryIntentActivities(intent, 0);
		Log.i("resolve info", "=="+list_share);
		//find the Bluetooth share target
		if(list_share.size()>0){
			TOP:for(ResolveInfo resInfo: list_share){
				package_name = resInfo.activityInfo.packageName;
				Log.i("packname","=="+package_name);
				// The first activity from the Bluetooth package wins; its package and class become
				// the explicit target at the end of the method.
				if(package_name.equals("com.android.bluetooth")){
					class_name = resInfo.activityInfo.name;
					Log.i("classname","=="+class_name);
					nameFound=true;
					break TOP;
				}
			}
		}
		if(!nameFound){
			showProgressDialogToast("Bluetooth not in list..");
			return;
		}
		intent.setClassName(package_name, class_name);
		context.startActivity(intent);
	}

	/**
	 * Zero means ready and starts the share, codes 1 to 14 map to fixed messages, and anything
	 * else is shown raw. The byte is signed, so a status of 0xFF is shown as -1.
	 */
	public void handleResponse(byte b){
		switch (b) {
		case 0:
			startIntent();
			return; 
		case 1:
			showProgressDialogToast("we using ZIP device (Please try again later)"); 
			break;
		case 2:
			showProgressDialogToast("Paper Jams (Please reboot the ZIP)");
			break;
		case 3:
			showProgressDialogToast("Paper empty (Please check paper of ZIP)");
			break;
		case 4:
			showProgressDialogToast("Defective Smart Sheet (Please use recommended Smart sheet only for ZIP)");
			break;
		case 5:
			showProgressDialogToast("Photo sendgin error (Please resend Photo)");
			break;
		case 6:
			showProgressDialogToast("Cover Open (Please check cover state of zip)");
			break;
		case 7:
			showProgressDialogToast("System eror(Please reboot the ZIP)");
			break;
		case 8:
			showProgressDialogToast("No Battery (Need Charging zip)");
			break;
		case 9:
			showProgressDialogToast("Error of battery awareness (Please reboot the ZIP)");
			break;
		case 10:
			showProgressDialogToast("High temperature on ZIP devices");
			break;
		case 11:
			showProgressDialogToast("Low temperature on ZIP devices");
			break;
		case 12:
			showProgressDialogToast("Cooling Mode");
			break;
		case 13:
			showProgressDialogToast("Transfer Cancel");
			break;
		case 14:
			showProgressDialogToast("Customer Code is Wrong");
			break;
		default:
			showProgressDialogToast("Unknown Error=="+b);
			break;
		}
	}

	public void showProgressDialogToast(final String message){
		// Posted to the UI thread because callers include the connection and reader threads; each
		// call builds a new dialog and overwrites the alertDialog field.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.setMessage(message);
				// Setting OK Button
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE ,"OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
				alertDialog.show();
			}
		});

	}
	/**
	 * Entry point: it sets context, the adapter and both paired lists before any other method here
	 * relies on them, and only an existing file leads on to getPairedDevices.
	 */
	public void startPrinter(Context context, File myFile){
		this.context= context;
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		this.arrayListPairedBluetoothDevices
				= new ArrayList<BluetoothDevice>();

		this.arrayListpaired
				= new ArrayList<String>();
			
		if(myFile==null){
			showProgressDialogToast("Please select valid file..");
		}else{
			Log.i("myFile", myFile.getAbsolutePath());
			this.myFile= myFile;
			if(myFile.exists()){
				getPairedDevices();
			}else{
				showProgressDialogToast("File not Exists..");
			}
		}
		
	}
}
