package com.priveno.jni;

/**
 * Pass-through to IOTAPI; each result is the native return value, unchecked. Its simple name is
 * the same as com.jaldario.ppcs_api.IotSDK, so code that uses both must qualify one.
 */
public class IotSDK
{
    public static int init(String nameServer, int nameServerPort)
    {
        return IOTAPI.Init(nameServer,nameServerPort);
    }
    public static void cleanup()
    {
        IOTAPI.Cleanup();
    }
    public static int connect(String deviceID, String userid)
    {
            return IOTAPI.Connect(deviceID,userid);
    }

    public static int registerCallback(int sessionID, Object obj)
    {
        return IOTAPI.RegisterCallback(sessionID,obj);
    }

    public static String checkSession(int sessionID)
    {
        return IOTAPI.CheckSession(sessionID);
    }

    public static int close(int sessionID)
    {
        return IOTAPI.Close(sessionID);
    }

    public static int write(int sessionID,String data, int size)
    {
        return IOTAPI.Write(sessionID,data,size);
    }

    public static int registerSearchDeviceCallback(Object obj)
    {
        return IOTAPI.RegisterSearchDeviceCallback(obj);
    }

    public static int searchDevice()
    {
        return IOTAPI.SearchDevice();
    }
}
