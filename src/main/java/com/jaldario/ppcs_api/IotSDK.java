/*
 * Static pass-through to NDT_API: each method forwards its arguments unchanged to one native
 * NDT_PPCS call and returns the int status without checking it. Calling any of them first
 * initializes NDT_API, and that initialization loads the native library.
 */
package com.jaldario.ppcs_api;

public class IotSDK
{
    public static int initialize(String InitString, int PortNo, String DIDString, String AES128Key)
    {
        return NDT_API.NDT_PPCS_Initialize(InitString,PortNo,DIDString,AES128Key);
    }
    public static int deInitialize()
    {
        return NDT_API.NDT_PPCS_DeInitialize();
    }

    public static int networkDetect(st_NDT_NetInfo NetInfo, int TimeOut_ms)
    {
            return NDT_API.NDT_PPCS_NetworkDetect(NetInfo,TimeOut_ms);
    }

    /**
     * mode is passed on as the IsSendACK argument of NDT_PPCS_SendTo.
     */
    public static int sendTo(String DID, byte[] Data, int Size, int mode)
    {
            return NDT_API.NDT_PPCS_SendTo(DID,Data,Size,mode);
    }

    public static int recvFrom(int DeviceHandle, byte[] Data, int[] Size, int TimeOut_ms)
    {
            return NDT_API.NDT_PPCS_RecvFrom(DeviceHandle,Data,Size,TimeOut_ms);
    }

    public static int closeHandle(int Handle)
    {
            return NDT_API.NDT_PPCS_CloseHandle(Handle);
    }

    public static int sendTo_Break(String DID)
    {
            return NDT_API.NDT_PPCS_SendTo_Break(DID);
    }

    public static int recvFrom_Break(int DeviceHandle)
    {
            return NDT_API.NDT_PPCS_RecvFrom_Break(DeviceHandle);
    }
}
