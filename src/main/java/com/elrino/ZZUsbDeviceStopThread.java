/*
 * Calls stop_recv(false) on its device after a short usleep, off the caller's thread.
 */
package com.elrino;

class ZZUsbDeviceStopThread extends Thread
{
	final ZZUsbDeviceMgr.ZZUsbDevice owner;
	
	ZZUsbDeviceStopThread(ZZUsbDeviceMgr.ZZUsbDevice owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		DroidVM.Utils.usleep(1);
		owner.stop_recv(false);
	}
	
}
