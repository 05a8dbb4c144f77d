package com.norradex.appmarket.entity;

/**
 *定时请求任务常量 
 **/
public class TaskConstant {
   //轮播请求任务
	public final static int TASK_ONE = 0;
	//最优应用环绕请求任务
	public final static int TASK_TWO = 1;
}
