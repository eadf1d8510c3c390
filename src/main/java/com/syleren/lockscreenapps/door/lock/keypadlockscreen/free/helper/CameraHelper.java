/*
 * Toggles the device flashlight, using camera2 CameraManager torch mode on Android M and later and
 * the legacy Camera flash mode on older versions. initCameraParameters should run first: on M and
 * later it fetches the manager that both toggles need, and on older versions it opens the camera
 * and starts its preview. turnOnFlashLight and turnOffFlashLight then act on those shared fields,
 * and releaseCamera drops the manager or releases the camera. Every failure is caught and only
 * printed, so none of these calls throws to its caller.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.helper;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.camera2.CameraManager;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;

public class CameraHelper {
    /**
     * Set only on M and later; null until initCameraParameters runs and again after releaseCamera.
     */
    CameraManager cameraManager;
    /**
     * Legacy camera, opened at most once and held until releaseCamera sets it back to null.
     */
    Camera camera;
    Context context;


    public CameraHelper(Context context) {
        this.context=context;


    }

    public void initCameraParameters() {
        if (VERSION.SDK_INT >= VERSION_CODES.M) {
            this.cameraManager = (CameraManager) this.context.getSystemService(Context.CAMERA_SERVICE);

        } else {
            try {
                // The null check keeps a repeated call from opening the camera again while this
                // instance still holds it.
                if (this.camera == null) {
                    this.camera = Camera.open();
                    this.camera.startPreview();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    public void releaseCamera(){
        try{
            if (VERSION.SDK_INT >= VERSION_CODES.M) {
                this.cameraManager = null;
            } else {
                if (this.camera != null) {
                    this.camera.release();
                    this.camera = null;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void turnOffFlashLight() {
        if (VERSION.SDK_INT >= VERSION_CODES.M) {
            try {
                // Uses the first id in the list; an empty list, or a null manager because
                // initCameraParameters was skipped, throws here and the outer catch prints it.
                String cameraId = this.cameraManager.getCameraIdList()[0];
                try {
                    this.cameraManager.setTorchMode(cameraId, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } else {
            try {
                if (this.camera != null) {
                    Parameters params = this.camera.getParameters();
                    // Flash is switched off only when it is currently in torch mode; a null flash
                    // mode makes equals throw, which the catch below swallows.
                    if (params.getFlashMode().equals(Parameters.FLASH_MODE_TORCH)) {
                        params.setFlashMode(Parameters.FLASH_MODE_OFF);
                        this.camera.setParameters(params);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void turnOnFlashLight() {
        if (VERSION.SDK_INT >= VERSION_CODES.M) {
            try {
                String cameraId = this.cameraManager.getCameraIdList()[0];
                try {
                    this.cameraManager.setTorchMode(cameraId, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } else {
            try {
                // Runs the off path first; any error there is printed and does not stop the torch
                // from being switched on below.
                turnOffFlashLight();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Opens the camera here when initCameraParameters was skipped or the camera was
                // released, so turning on works without prior setup on older versions.
                if (this.camera == null) {
                    this.camera = Camera.open();
                    this.camera.startPreview();
                }
                Parameters params = this.camera.getParameters();
                params.setFlashMode(Parameters.FLASH_MODE_TORCH);
                this.camera.setParameters(params);
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    }
}
