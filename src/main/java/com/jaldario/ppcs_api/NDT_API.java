/*
 * Declares the Java side of the native NDT_API_PPCS library. It has static native methods for
 * initialization, network detection, sending to a DID, receiving, replying through a device
 * handle, closing handles and breaking out of pending sends and receives. It also has int
 * constants that name status codes. The library is loaded once, when the class is first
 * initialized, which happens on the first call to any of its methods, including calls made through
 * com.jaldario.ppcs_api.IotSDK.
 */
package com.jaldario.ppcs_api;

import android.util.Log;

public class NDT_API
{
    static
    {
        try
        {
            // A load failure is caught and only printed, so class initialization still succeeds.
            // The native methods then stay unlinked, and each call to one throws
            // UnsatisfiedLinkError.
            System.loadLibrary("NDT_API_PPCS");
            Log.v("", "NDT_API loaded!");
        }
        catch(UnsatisfiedLinkError ule)
        {
            System.out.println("!!!!!!!!!!!!!!!!!!!!! loadLibrary(NDT_API)," + ule.getMessage());
        }
    }

	/**
	 * Status codes: 0 means no error, and every failure code is negative, from -1 to -35 plus -99.
	 * These are compile-time constants, so reading them does not initialize the class or load the
	 * library.
	 */
	public static final int NDT_ERROR_NoError					= 0;
	public static final int NDT_ERROR_AlreadyInitialized	    = -1;
	public static final int NDT_ERROR_NotInitialized			= -2;
	public static final int NDT_ERROR_TimeOut					= -3;
	public static final int NDT_ERROR_ScketCreateFailed		 	= -4;
	public static final int NDT_ERROR_ScketBindFailed			= -5;
	public static final int NDT_ERROR_HostResolveFailed		    = -6;
	public static final int NDT_ERROR_ThreadCreateFailed	    = -7;
	public static final int NDT_ERROR_MemoryAllocFailed			= -8;
	public static final int NDT_ERROR_NotEnoughBufferSize		= -9;

	public static final int NDT_ERROR_InvalidInitString		    = -10;
	public static final int NDT_ERROR_InvalidAES128Key		    = -11;
	public static final int NDT_ERROR_InvalidDataOrSize		    = -12;
	public static final int NDT_ERROR_InvalidDID				= -13;
	public static final int NDT_ERROR_InvalidNDTLicense		    = -14;
	public static final int NDT_ERROR_InvalidHandle			    = -15;
	public static final int NDT_ERROR_ExceedMaxDeviceHandle	    = -16;
	public static final int NDT_ERROR_ExceedMaxClientHandle	    = -17;
	public static final int NDT_ERROR_NetworkDetectRunning	    = -18;
	public static final int NDT_ERROR_SendToRunning			    = -19;
	public static final int NDT_ERROR_RecvRunning			    = -20;
	public static final int NDT_ERROR_RecvFromRunning		    = -21;
	public static final int NDT_ERROR_SendBackRunning		    = -22;
	public static final int NDT_ERROR_DeviceNotOnRecv		    = -23;
	public static final int NDT_ERROR_ClientNotOnRecvFrom	    = -24;

	public static final int NDT_ERROR_NoAckFromCS				= -25;
	public static final int NDT_ERROR_NoAckFromPushServer		= -26;
	public static final int NDT_ERROR_NoAckFromDevice		    = -27;
	public static final int NDT_ERROR_NoAckFromClient		    = -28;
	public static final int NDT_ERROR_NoPushServerKnowDevice	= -29;
	public static final int NDT_ERROR_NoPushServerKnowClient	= -30;
	public static final int NDT_ERROR_UserBreak				    = -31;
	public static final int NDT_ERROR_SendToNotRunning		    = -32;
	public static final int NDT_ERROR_RecvNotRunning			= -33;
	public static final int NDT_ERROR_RecvFromNotRunning	    = -34;
	public static final int NDT_ERROR_SendBackNotRunning	    = -35;

	public static final int NDT_ERROR_FAESupportNeeded	        = -99;


    /**
     * An int[] parameter, here and in the Recv calls, gives native code an array it can write
     * into, since the callee cannot change a Java int argument.
     */
    public static native String NDT_PPCS_GetAPIVersion(int[] Version);

    public static native int NDT_PPCS_Initialize(String InitString, int PortNo, String DIDString, String AES128Key);
    public static native int NDT_PPCS_DeInitialize();
    public static native int NDT_PPCS_NetworkDetect(st_NDT_NetInfo NDTNetInfo, int TimeOut_ms);


    public static native int NDT_PPCS_SendTo(String DID, byte[] Data, int Size, int IsSendACK);
    public static native int NDT_PPCS_SendToByServer(String ServerKey, byte[] Data, int Size, int IsSendACK,
                                                     String DID, String did_suburl);

    /**
     * Recv takes the size buffer length as its own argument, while RecvFrom has no length
     * argument.
     */
    public static native int NDT_PPCS_Recv(byte[] Data, int[] Size, int SizeBufferLen, int TimeOut_ms);
    public static native int NDT_PPCS_Recv_Break();


    public static native int NDT_PPCS_RecvFrom(int DeviceHandle,  byte[] Data, int[] Size, int TimeOut_ms);

    public static native int NDT_PPCS_SendBack(int DeviceHandle, byte[] Data, int Size);
	public static native int NDT_PPCS_CloseHandle(int Handle);

    public static native int NDT_PPCS_SendTo_Break(String DID);

    public static native int NDT_PPCS_SendBack_Break(int DeviceHandle);
    public static native int NDT_PPCS_RecvFrom_Break(int DeviceHandle);

}
