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
		// Waits briefly via DroidVM.Utils.usleep(1) before calling stop_recv(false) on this
		// separate thread.
		DroidVM.Utils.usleep(1);
		owner.stop_recv(false);
	}
	
}
