package com.iflytek.thread.interfaces;

/**
 * Tags for serial execution; tasks sharing a tag never overlap.
 */
public enum SerialTaskTag {
	eSkin,			//皮肤下载、删除任务、展示
	eSymbole,		//符号表相关任务
	eEmoji,			
	eGuide,			//导航页相关任务
	eEmoticon,		//表情包
	eMenu,			//键盘快捷菜单
	ePlugin,		//插件设置
	eDefault,		//默认
	eAdapter,		//设置，列表适配器
}
