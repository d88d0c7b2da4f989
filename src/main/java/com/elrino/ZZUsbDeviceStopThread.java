package com.elrino;

class ZZUsbDeviceStopThread extends Thread
{
	final ZZUsbDeviceMgr$ZZUsbDevice$2 owner;
	
	ZZUsbDeviceStopThread(ZZUsbDeviceMgr$ZZUsbDevice$2 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		// Waits briefly via DroidVM.Utils.usleep(1) before calling stop_recv(false) on this
		// separate thread.
		DroidVM.Utils.usleep(1);
		owner.this$1.stop_recv(false);
	}
	
}
