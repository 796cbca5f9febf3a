/*
 * Keeps one shared manager that logs in to a device through IotSDK, sends commands one at a time
 * on a background send thread and, after a successful login, polls for incoming data on a receive
 * thread, reporting everything to registered listeners. getIotManager creates the instance and
 * starts the send thread. login then obtains a handle, checks the device's login reply and starts
 * the receive thread on that handle. sendCmd and sendHeartCmd queue work for the send thread.
 * exit, offline, relogout and networkChange set the shared isExit flag, which stops login retries
 * and parks queued commands, and they break and close the handles kept in deviceHandleMap.
 */
package com.zalravo.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jaldario.ppcs_api.IotSDK;
import com.jaldario.ppcs_api.NDT_API;
import com.zalravo.activity.BaseActivity;
import com.zalravo.model.CmdModel;
import com.zalravo.util.DBLog;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 发送数据管理类如登录和传输命令
 */
public class IotManager {
	/**
	 * Set by getIotManager on its first call and returned to every later caller.
	 */
	public static IotManager instance;

	/**
	 * 发送命令线程
	 */
	private SendThread sendThread;

	/**
	 * 接收数据线程
	 */
	private RevThread revThread;

	/**
	 * Maps each handle to itself, so it serves as the set of handles opened by login and the send
	 * thread; exit, offline and relogout close every entry, but only exit empties it.
	 */
	private Map<Integer , Integer > deviceHandleMap = new ConcurrentHashMap<Integer , Integer>();


	/**
	 * 是否请求退出登录或者离线
	 */
	private volatile boolean isExit = false; 

	/**
	 * A Vector so that registration from one thread and iteration from the send, receive and
	 * AsyncTask threads each hold its lock per call.
	 */
	private Vector<IotDataChangeListener> listeners = new Vector<IotManager.IotDataChangeListener>();

	/**
	 * 发送数据变化的监听器
	 * 
	 */
	public static interface IotDataChangeListener {

		/**
		 * 接收数据唯一回调方法
		 * @param data response中的数据
		 */
		public void recvData(byte[] data);

		/**
		 * 选择事件
		 * @param deviceHandle 句柄
		 * @param eventId  事件ID
		 */
		public void clickEvent(int deviceHandle, int eventId);
		
		/**
		 * IOTC登录返回状态
		 * @param resultcode
		 */
		public void onLiveStatus(int resultcode);
		
		/**
		 * 重新登录
		 */
		public void reLogin();
		
	}


	/**
	 * Starts the send thread at once, so commands queued right after construction are processed.
	 */
	public IotManager(Context paramContext) {
		sendThread = new SendThread();
		sendThread.start();
	}

	public static IotManager getIotManager(Context paramContext) {
		if (instance == null) {
			instance = new IotManager(paramContext);
		}
		return instance;
	}



	/**
	 * 程序退出时候调用
	 */
	public void destroy() {
		// stopSendTask only flags and wakes the thread; the loop ends once it finds the queue
		// empty or finishes the command in hand.
		sendThread.stopSendTask();
		sendThread = null;
	}

	/**
	 * 登录成功后启动
	 * @param deviceHandle
	 */
	public void startRecvThread(int deviceHandle) {
		// The caller stops any earlier receive thread first, as login does, so that only one
		// thread reads the handle.
		revThread = new RevThread(deviceHandle);
		revThread.start();
	}

	/**
	 * 程序退出时旧线程需要退出
	 */
	public void stopRecvThread() {
		if (revThread != null ) {
			revThread.stopTask();
			revThread = null;
		}
	}


	/**
	 * 退出关闭线程
	 */
	public void exit(final String did , final int deviceHandle , IotDataChangeListener dataChangeListener) {
		// The SDK breaks, queue clearing and handle closing run in the background, while the
		// receive thread stop and listener removal below run on the caller's thread right away,
		// before that work finishes.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {

				isExit = true;				
				DBLog.sysout("Exit==" + isExit);

				IotSDK.sendTo_Break(did);

				// Vector.clear locks the same monitor that the send thread holds while sending and
				// retrying, so this waits for the command in progress to finish.
				sendThread.getQueue().clear();

				if (deviceHandleMap!= null && deviceHandleMap.size() > 0) {
					for (Map.Entry<Integer , Integer> entry : deviceHandleMap.entrySet()) {
						IotSDK.closeHandle(entry.getValue());
						IotSDK.recvFrom_Break(entry.getValue());
						DBLog.sysout("exit deviceHandle =" + entry.getValue());
					}
				}
				
				// Resetting to 1 means the next login's first resend writes sequence 2.
				BaseActivity.sequenceNumber = 1;
				deviceHandleMap.clear();
				isExit = true;
				return null;
			}
		}.execute();
		stopRecvThread();
		unRegisterListener(dataChangeListener);
	}
	
	/**
	 * 注销以便重新登录
	 * @param did
	 */
	public void relogout(final String did) {
				
		// Unlike exit, this runs synchronously on the caller's thread and keeps both the queued
		// commands and the map entries, so the next login can reuse them.
		isExit = true;		
		stopRecvThread();
		IotSDK.sendTo_Break(did);

		if (deviceHandleMap!= null && deviceHandleMap.size() > 0) {
			for (Map.Entry<Integer , Integer> entry : deviceHandleMap.entrySet()) {
				IotSDK.closeHandle(entry.getValue());
				IotSDK.recvFrom_Break(entry.getValue());
				DBLog.sysout("relogout deviceHandle =" + entry.getValue());
			}
		}
		BaseActivity.sequenceNumber = 1;
		
	}
	

	/**
	 * 网络切换
	 */
	public void networkChange() {
		// Closes no handles, so queued commands stay parked in the send thread until a login sets
		// isExit back to false.
		stopRecvThread();
		isExit = true;

	}




	/**
	 * 离线时关闭连接
	 */
	public void offline(final String did,final int deviceHandle) {
		// Same background teardown as exit, but the handle map and the listeners are kept.
		DBLog.sysout("-----------------------------offLine------------------------");
		stopRecvThread();
		isExit = true;

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {

				IotSDK.sendTo_Break(did);

				sendThread.getQueue().clear();

				if (deviceHandleMap!= null && deviceHandleMap.size() > 0) {
					for (Map.Entry<Integer , Integer> entry : deviceHandleMap.entrySet()) {
						IotSDK.closeHandle(entry.getValue());
						IotSDK.recvFrom_Break(entry.getValue());
						DBLog.sysout("exit deviceHandle =" + entry.getValue());
						DBLog.writeLoseMesage("exit deviceHandle =" + entry.getValue());
					}
				}
				BaseActivity.sequenceNumber = 1;
				isExit = true;
				return null;
			}

		}.execute();

	}


	/**
	 * 注册监听器
	 * @param listener
	 */
	public void registerListener(IotDataChangeListener listener) {
		// Vector allows duplicates, so a listener registered twice is called twice, and one remove
		// call takes out only one copy.
		listeners.add(listener);
	}

	/**
	 * 注销监听器
	 * @param listener
	 */
	public void unRegisterListener(IotDataChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 *  连接设备
	 * @param did 登录did
	 * @param data 登录发送的数据
	 * 
	 */
	public void login(final String did , final byte[] data ) {
		DBLog.sysout("------------login request-------------");

		// doInBackground returns the final handle or a negative code; onPostExecute reports it on
		// the main thread.
		new AsyncTask<Void, Void, Integer>() {

			/**
			 * byte数组转short
			 * @param b
			 * @return
			 */
			protected short bytesToShort(byte[] b) {    
				// Little-endian: b[0] is the low byte, so {0x34, 0x12} gives 0x1234.
				return (short) ( (b[0] & 0xff) | ((b[1] & 0xff) << 8) );    

			}

			/**
			 * short 转为byte 数组
			 * @param s
			 * @return
			 */
			protected byte[] shortToByteArray(short s) {  

				// Inverse of bytesToShort: 0x1234 becomes {0x34, 0x12}.
				byte[] targets = new byte[2];
				targets[1] = (byte) (s >> 8 & 0xFF);   
				targets[0] = (byte) (s & 0xFF);  
				return targets;  

			}  


			// Sends only if the handle is not yet positive, after waiting 300 ms. The patched
			// sequence stays in data, so the later re-send on error -36 carries it too.
			private int resendLogin(int deviceHandle) {

				if (deviceHandle<=0) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					DBLog.sysout("-------resend login package------");
					BaseActivity.sequenceNumber ++ ;
					byte[] sequence = shortToByteArray((short) BaseActivity.sequenceNumber);
					// Writes BaseActivity.sequenceNumber into the last two bytes of the caller's
					// login packet, low byte first. For example, sequenceNumber 1 becomes 2 and is
					// written as {0x02, 0x00}.
					System.arraycopy(sequence, 0, data, data.length - 2, 2);
					deviceHandle = IotSDK.sendTo(did, data, data.length, 0);
					DBLog.sysout("resend login package back deviceHandle=="+deviceHandle);
				}
				return deviceHandle;
			}




			@Override
			protected Integer doInBackground(Void... arg0) {
				DBLog.sysout("-------send login package--------");
				int deviceHandle = IotSDK.sendTo(did, data, data.length, 0);

				DBLog.sysout("first login back Devicehandel="+deviceHandle);
				// Cleared before retrying so that an earlier exit does not block this login, while
				// an exit asked for from here on stops the loops below.
				isExit = false;
				// Each round waits 500 ms and resendLogin adds 300 ms. With every send failing,
				// time reaches 3 after three resends, about 2.4 s, and the result becomes -205.
				if (deviceHandle<=0) {
					int time = 0;
					while (true) {
						if (isExit) {
							break;
						}
						if (deviceHandle>0) {
							break;
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						deviceHandle = resendLogin(deviceHandle);
						// NoPushServerKnowDevice ends the retries at once, and that value is
						// reported through onLiveStatus.
						if (deviceHandle == NDT_API.NDT_ERROR_NoPushServerKnowDevice) {
							break;
						}

						time ++;

						// After three failed retries the SDK result is replaced by -205, which routes
						// the outcome to reLogin instead of onLiveStatus.
						if (time == 3 && deviceHandle <= 0) {
							deviceHandle = -205;
							break;
						}
					}
				}

				if (deviceHandle >= 0) {
					if (!isExit) {
						// Not stored if an exit was asked for meanwhile, so the teardown does not
						// miss it.
						deviceHandleMap.put(deviceHandle, deviceHandle);
					}
					byte[] buffer = new byte[128];
					// size carries the buffer length to recvFrom.
					int[] size = {128};
					if ( deviceHandle>=0) {
						DBLog.sysout("------------Login recv data-----------");
						// The result -36 does not count a try: it closes the handle and sends the
						// login again on a new one. Any other result raises lenTime, and the third
						// such receive ends with -205 before its data is parsed, so at most two
						// replies are checked.
						int lenTime = 1;
						while (true) {
							
							if (isExit) {
								break;
							}
							DBLog.sysout("DeviceHandle=="+deviceHandle);
							// Blocks for up to the timeout argument of 5000 per try.
							int handle = IotSDK.recvFrom(deviceHandle, buffer, size, 5000);
							DBLog.sysout("login rec handle == " + handle);
							
							if (handle==-36) {
								IotSDK.closeHandle(deviceHandle);
								
								deviceHandle = IotSDK.sendTo(did, data, data.length, 0);
								
							} else {
								if (lenTime%3 == 0) {
									deviceHandle = -205;
									break;
								}
								if (lenTime == 9) {
									break;
								}
								lenTime ++;
								
							}
							
							// The header is four little-endian shorts at offsets 0, 2, 4 and 6,
							// then 16 skipped bytes, so index reaches 2+2+2+2+16 = 24, where the
							// one-byte result sits.
							if (handle >=0) {
								int index = 0;
								byte b [] = new byte[2];

								System.arraycopy(buffer, index, b, 0, 2);
								short s_start_code = bytesToShort(b);
								index += 2;

								System.arraycopy(buffer, index, b, 0, 2);
								short cmd = bytesToShort(b);
								index += 2;

								System.arraycopy(buffer, index, b, 0, 2);
								short total_pack_size = bytesToShort(b);
								index += 2;

								System.arraycopy(buffer, index, b, 0, 2);
								short s_end_code = bytesToShort(b);
								index += (2 + 16);

								DBLog.sysout("login start == " + Integer.toHexString(s_start_code));
								DBLog.sysout("login cmd == " + Integer.toHexString(cmd));
								DBLog.sysout("login len == " + Integer.toHexString(total_pack_size));
								DBLog.sysout("login end == " + Integer.toHexString(s_end_code));
								// A reply with other markers or another command is ignored, and
								// the loop receives again.
								if (s_start_code == BaseActivity.START && s_end_code == BaseActivity.END && cmd == BaseActivity.CMD_LOGIN ) {
									byte params [] = new byte[1];
									System.arraycopy(buffer, index, params, 0, 1);

									DBLog.sysout("params == " + params[0]);
									// A result byte of 0xff gives -200; any other byte from 0x80
									// to 0xfe, being negative, gives -201; and 0x00 to 0x7f counts
									// as success, restarting the receive thread on this handle.
									if (params[0] == (byte)0xff) {
										deviceHandle = -200;
										break;
									} else if (params[0]<0) {
										deviceHandle = -201;
										break;
									} else {
										stopRecvThread();
										startRecvThread(deviceHandle);
										break;
									}
								}
							}
						}
					}
				}

				// reLogin runs here on the background thread, while onLiveStatus runs later on the
				// main thread.
				if (deviceHandle == -205) {
					for (IotDataChangeListener listener : listeners) {
						listener.reLogin();
					}
				}
				return deviceHandle;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);

				// An exit, offline or network change asked for during this login stands, and the
				// login's success is not reported.
				if (result > 0 && isExit) {
					return;
				}
				// -205 is left out because listeners already got reLogin for it.
				if (result != -205) {
					for (IotDataChangeListener listener : listeners) {
						listener.onLiveStatus(result);
					}
				}

			}
		}.execute();

	}


	/**
	 * 命令集合
	 * @param did
	 * @param data
	 * @param event_id
	 */
	public void sendCmd(final String did , final byte[] data , final int event_id) {
		// Dropped silently while exiting. The enqueue runs off the caller's thread because it
		// waits for the queue lock, which the send thread holds while sending.
		if (!isExit) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... arg0) {
					CmdModel model = new CmdModel(did, data , event_id);
					sendThread.sendCmd(model);
					return null;
				}
			}.execute();
		}

	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the manager, so the
	 * first getIotManager call needs a thread with a Looper, such as the main thread.
	 */
	private Handler heartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final CmdModel model = (CmdModel) msg.obj;
			// The send thread holds the queue lock while it retries, so the queue is not touched
			// on this thread.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... arg0) {
					retryHeartCmd(model);
					return null;
				}
			}.execute();
		}

	};

	/**
	 * Repeats every 1000 ms for as long as commands are pending and is abandoned once isExit is
	 * set.
	 */
	public void retryHeartCmd(CmdModel model) {
		if (!isExit) {
			if (sendThread.getQueue().size() > 0) {
				Message msg = heartHandler.obtainMessage(0 , model);
				heartHandler.sendMessageDelayed(msg, 1000);
			} else {
				sendThread.sendCmd(model);
			}
		}
	}

	/**
	 * 发送心跳数据
	 * @param did
	 * @param data
	 * @param event_id
	 */
	public void sendHeartCmd(final String did , final byte[] data , final int event_id) {

		// Tagged with BaseActivity.CMD_HEART before it is queued.
		final CmdModel model = new CmdModel(did, data , event_id);
		model.setCmd(BaseActivity.CMD_HEART);
		// While commands are pending, the heartbeat is retried every second through heartHandler
		// instead of queuing behind them. The queue is reached off the calling thread, because
		// the send thread holds its lock while it retries.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				if (sendThread.getQueue().size() > 0) {

					Message msg = heartHandler.obtainMessage(0 , model);
					heartHandler.sendMessageDelayed(msg, 1000);

				} else {
					sendThread.sendCmd(model);
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Takes commands from queue in FIFO order and handles each, including retries, listener calls
	 * and sleeps, while holding the queue lock, so enqueueing and clearing wait meanwhile.
	 */
	private class SendThread extends Thread {

		private boolean isRunning = true;
		private Vector<CmdModel> queue  = new Vector<CmdModel>();
		@Override
		public void run() {

			while (isRunning) {

				synchronized (queue) {
					// The isRunning check before waiting catches a stop that arrived while a
					// command was being handled, so the thread does not sleep forever.
					if (queue.isEmpty()) {
						try {
							if (!isRunning) {
								return;
							}
							queue.wait();
						} catch (InterruptedException e) {

							return;
						}
					}
					if (!queue.isEmpty()) {
						// While exiting, the command stays at the head of the queue and the loop
						// goes round again.
						if (isExit) {
							continue;
						}
						CmdModel model = queue.remove(0);
						int deviceHandle = sendTo(model);

						// If the first send fails, resendCmd makes up to three more tries.
						if (deviceHandle<=0) {

							deviceHandle = resendCmd(model , deviceHandle);
						}
						
						// -300 comes only from resendCmd while exiting. The command is dropped
						// without notifying listeners.
						if (deviceHandle == -300) {
							continue;
						}
						// Still failing: the receive thread is paused with handle -1, every known
						// handle is closed and, after 300 ms, three more tries follow.
						if (deviceHandle <= 0 ) {

							
							if (revThread!=null) {
								revThread.setDeviceHandle(-1);
							}
							
							
							if (deviceHandleMap!= null && deviceHandleMap.size() > 0) {
								for (Map.Entry<Integer , Integer> entry : deviceHandleMap.entrySet()) {
									IotSDK.closeHandle(entry.getValue());
								}
							}
							
							
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							// If an exit began meanwhile, this returns -300, which is below zero
							// and leads to reLogin.
							deviceHandle = resendCmd(model , deviceHandle);
							
							// The test is below zero, so a result of 0 skips reLogin and reaches
							// listeners as clickEvent(0, ...).
							if (deviceHandle < 0) {

								DBLog.sysout("***************************resend data reboot login event **************************");
								for (IotDataChangeListener listener : listeners) {
									listener.reLogin();
								}
								continue;
							}

						}


						// A new positive handle moves the receive thread onto it and is recorded
						// for later teardown.
						if (deviceHandle > 0) {
							if (revThread != null) {
								revThread.setDeviceHandle(deviceHandle);
							}
							
							if (!isExit) {
								deviceHandleMap.put(deviceHandle, deviceHandle);

							}
						}

						// Runs on the send thread with the queue lock held, so a listener that
						// waits for this queue would block sending.
						for (IotDataChangeListener listener : listeners) {
							listener.clickEvent(deviceHandle , model.getEvent_id());
						}
					}
				}

			}
		}
		/**
		 * Up to three sends, 200 ms apart, stopping at the first positive result. isExit is
		 * checked once at the start, so an exit gives -300 without sending.
		 */
		private int resendCmd(CmdModel model , int deviceHandle) {
			DBLog.sysout("resend=1");
			if (isExit) {
				deviceHandle = -300;
			} else {			
				if (deviceHandle<=0) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					deviceHandle= sendTo(model);
				}
				if (deviceHandle <= 0) {
					DBLog.sysout("resend=2");
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					deviceHandle = sendTo(model);
				}
				if (deviceHandle<= 0) {
					DBLog.sysout("resend=2");
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					deviceHandle = sendTo(model);

				}
			}
			return deviceHandle;
		}
		

		/**
		 * Sends the whole data array; callers take a positive result as the device handle and
		 * anything else as failure.
		 */
		private int sendTo(CmdModel model) {

			int deviceHandle = IotSDK.sendTo(model.getDid() , model.getData() , model.getData().length , 0);

			DBLog.sysout("send data----"+"deviceHandle=="+deviceHandle);

			return deviceHandle;
		}

		/**
		 * notify wakes the send thread if it is waiting on an empty queue.
		 */
		public void sendCmd(CmdModel model) {

			synchronized (queue) {
				DBLog.sysout("------------add send data to queue----------");
				queue.add(model);
				queue.notify();
			}
		}

		/**
		 * Callers outside the lock rely on Vector's own methods, which use the same monitor as the
		 * synchronized blocks.
		 */
		public Vector<CmdModel> getQueue() {
			return queue;
		}
		/**
		 * The lock is required for notify, which otherwise throws IllegalMonitorStateException.
		 */
		public void stopSendTask() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}

	}



	/**
	 * Polls recvFrom on the current handle; a handle of -1 leaves it idle until setDeviceHandle
	 * supplies a new one.
	 */
	private class RevThread extends Thread {
		private boolean isRunning = true;
		private int deviceHandle = -1;
		public RevThread(int deviceHandle) {
			this.deviceHandle = deviceHandle;

		}

		/**
		 * Called from the send thread: -1 pauses receiving, and a positive handle resumes it.
		 */
		public void setDeviceHandle(int deviceHandle) {
			this.deviceHandle = deviceHandle;
			DBLog.sysout("update deviceHandle="+deviceHandle);
		}

		public void run() {
			DBLog.sysout("-------RevThread run--------");
			while (isRunning) {

				byte[] buffer = new byte[256];
				int[] size = {256};
				int handle = 0;
				if (deviceHandle >=0) {
					handle= IotSDK.recvFrom(deviceHandle, buffer, size, 5000);
					DBLog.sysout("rec handle == " + handle);

					// Listeners are asked to log in again, and receiving pauses with the loop
					// still running.
					if (handle==-36) {
						for (IotDataChangeListener listener : listeners) {
							listener.reLogin();
						}
						deviceHandle = -1;
						//重新登录 

					}

				}

				// Listeners get the whole 256-byte buffer, not trimmed to what arrived; a new
				// buffer is made each round, so listeners may keep it.
				if (deviceHandle >=0 && handle >= 0) {

					for (IotDataChangeListener listener : listeners) {
						listener.recvData(buffer);
					}
				} 

			}
		}

		/**
		 * The loop ends only after the current recvFrom returns.
		 */
		public void stopTask() {
			DBLog.sysout("-------stop RevThread run--------");
			isRunning = false;
		}
	}

}
