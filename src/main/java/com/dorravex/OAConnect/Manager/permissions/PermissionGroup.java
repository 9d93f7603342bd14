/*
 * Named permission arrays, each passed as one request. Write storage is part of every set except
 * CONTACTS, SMS and CALL_PHONE_STATE.
 */
package com.dorravex.OAConnect.Manager.permissions;

import android.Manifest;

/** The permission sets PermissionHelper requests together. */
public final class PermissionGroup {

	/**
	 * Private, so the holder is never instantiated.
	 */
	private PermissionGroup() {
	}

	/**
	 * PermissionRequester asks only for the entries not yet granted, so a set that is partly
	 * granted prompts only for the rest.
	 */
	public static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	public static final String[] LOCATION_STORAGE_PHONE = {Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
	public static final String[] CAMERA_STORAGE = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	public static final String[] AUDIO_STORAGE = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	public static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
	public static final String[] SMS = {Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS};
	public static final String[] CALL_PHONE_STATE = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};
	public static final String[] VIDEO = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
