package com.elrino;

enum fb_message_type
{
	/**
	 * Request codes run without gaps from 0x2710 (10000) to 0x2726 (10022). The response code
	 * starts at 0xC350.
	 */
	FB_REQ_Unknown(0x00002710), 					// 10000
	FB_REQ_GETINFO(0x00002711),                          // 得到信息
	FB_REQ_GETIMG(0x00002712),                           // 得到图象
	FB_REQ_MOUSE_MOVETO(0x00002713),                     // 移动到坐标
	FB_REQ_MOUSE_MOVEBY(0x00002714),                     // 移动到增量
	FB_REQ_MOUSE_LBUTTONDOWN(0x00002715),                // 鼠标(左)按下
	FB_REQ_MOUSE_LBUTTONUP(0x00002716),                  // 鼠标(左)弹起
	FB_REQ_MOUSE_RBUTTONDOWN(0x00002717),                // 鼠标(右)按下
	FB_REQ_MOUSE_RBUTTONUP(0x00002718),                  // 鼠标(右)弹起
	FB_REQ_KEY_DOWN(0x00002719),                         // 键盘按下
	FB_REQ_KEY_UP(0x0000271A),                           // 键盘弹起
	FB_REQ_SEND_UTF8STRING(0x0000271B),                  // 发送UTF8字符串
	FB_REQ_PIPECONTROL_NEWFB(0x0000271C),                // 重定向pipe control到一个新的pipe
	FB_REQ_STARTING_WEBCONTROL(0x0000271D),
	FB_REQ_SHUTDOWN_WEBCONTROL(0x0000271E),
	FB_REQ_MOUSE_MBUTTONDOWN(0x0000271F),                // 鼠标(中)按下
	FB_REQ_MOUSE_MBUTTONUP(0x00002720),                  // 鼠标(中)弹起
	FB_REQ_MOUSE_WHEEL(0x00002721),                      // 鼠标滚轮 上下 移动
	FB_SET_VMCLIPBOARD(0x00002722),						// 主机  剪切板 内容改变
	FB_GET_VMCLIPBOARD(0x00002723),						// 获取 虚拟机 剪切板 内容
	FB_GET_KEYCODE_TO_SENDSTR(0x00002724),				// 虚拟机获取 打字 的 keycode
	FB_USE_KEYCODE_TO_SENDSTR(0x00002725),				// 虚拟机使用 keycode 键盘打字
	FB_HOST_NETWORK_CHANGED(0x00002726),				// 主机网络改变了, 虚拟机可能需要 更新 网络了
	FB_RES_Unknown(0x0000C350),	// 50000
	;
	
	private int value = 0;
	private fb_message_type(int value) {
		this.value = value;
	}
	
	public int value() {
		return this.value;
	}
}
