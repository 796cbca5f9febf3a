/*
 * Declares the native entry points of the "iot" library, which is loaded when the class
 * initializes. Unlike NDT_API, a load failure is not caught, so the UnsatisfiedLinkError escapes
 * class initialization.
 */
package com.priveno.jni;

public class IOTAPI
{
    static
    {
        System.loadLibrary("iot");
    }
    public native static int Init(String nameServer,int nameServerPort);

    public native static void Cleanup();

    public native static int Connect(String deviceID,String userid);

    public native static int RegisterCallback(int sessionID,Object obj);

    public native static String CheckSession(int sessionID);

    public native static int Close(int sessionID);

    public native static int Write(int sessionID,String data,int size);

    public native static int RegisterSearchDeviceCallback(Object obj);

    public native static int SearchDevice();

}
