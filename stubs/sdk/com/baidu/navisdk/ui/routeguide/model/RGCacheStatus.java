package com.baidu.navisdk.ui.routeguide.model;

/** Stand-in for the navigation SDK's route-guide status: the kind of point being picked (1 via, 2 end). */
public class RGCacheStatus {
	public static int sPickPointType;
}
