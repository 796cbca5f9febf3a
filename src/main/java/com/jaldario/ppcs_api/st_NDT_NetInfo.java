package com.jaldario.ppcs_api;

/**
 * Network detect result that NDT_PPCS_NetworkDetect fills in. The app reads none of it.
 */
public class st_NDT_NetInfo
{
}
