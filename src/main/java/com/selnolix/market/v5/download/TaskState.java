package com.selnolix.market.v5.download;

/**
 * Integer codes shared by the download module: download and install errors, task operation
 * results, task states and operation kinds.
 */
public class TaskState {

	// 下载状态
	public static final int DOWNLOAD_LIMIT_SIZE = 50 * 1024 * 1024; // 50M
	/**
	 * DOWNLOAD_SUCCESS and TASK_OK are both 0, so a code cannot be told apart without knowing which
	 * group it belongs to.
	 */
	public static final int DOWNLOAD_SUCCESS = 0;
	/**
	 * Download errors use -50 to -63 and install errors -100 to -104, keeping them apart from the
	 * task operation errors -1 to -7.
	 */
	public static final int DOWNLOAD_FILE_NOT_FOUND_ERROR = -50;
	public static final int DOWNLOAD_NO_SPACE_ERROR = -51;
	public static final int DOWNLOAD_BAD_URL_ERROR = -52; // 错误的下载地址
	public static final int DOWNLOAD_DNS_ERROR = -53;
	public static final int DOWNLOAD_INTERRUPTED_ERROR = -54;
	public static final int DOWNLOAD_CREATE_FILE_ERROR = -55;
	public static final int DOWNLOAD_TASK_NOT_EXIST_ERROR = -56;
	public static final int DOWNLOAD_NET_INTERRUPTED_ERROR = -57;
	public static final int DOWNLOAD_FETCH_DATA_ERROR = -58; // 读取数据错误
	public static final int DOWNLOAD_SERVER_RESPONSE_ERROR = -59; // 应答错误
	public static final int DOWNLOAD_FILE_SIZE_ERROR = -60; // 获取终端大小与文件大小不一致
	public static final int DOWNLOAD_MD5_ERROR = -61; // 获取终端大小完成后MD5校验错误
	public static final int DOWNLOAD_FETCH_FILE_SIZE_ERROR = -62; // 在读取的过程中出现异常,无法进行文件比较
	public static final int DOWNLOAD_UNKNOWN_ERROR = -63;

	// 安装失败
	public static final int INSTALL_INSUFFICIENT_STORAGE_ERROR = -100; // 空间不足
	public static final int INSTALL_INVALID_APK_ERROR = -101; // 损坏的安装包
	public static final int INSTALL_INCONSISTENT_CERTIFICATES_ERROR = -102;// 签名不一致
	public static final int INSTALL_OLDER_SDK_ERROR = -103;
	public static final int INSTALL_CPU_ABI_INCOMPATIBLE_ERROR = -104;

	// 对任务操作时的错误信息(下载中的)
	public static final int TASK_OK = 0; // 成功
	public static final int TASK_START = 1; // 开始下载
	public static final int TASK_COMMON_ERROR = -1; // 普通错误
	public static final int TASK_EXIST_ERROR = -2; // 任务已经存在
	public static final int TASK_NOT_EXIST_ERROR = -3; // 任务不存在
	public static final int TASK_BEYOND_MAX_ERROR = -4; // 超过最大并行个数，无法启动该任务
	public static final int TASK_STARTED_ERROR = -5; // 该任务已经开始下载
	public static final int TASK_DOWNLOAD_FILE_EXIST_ERROR = -6; // 下载的文件不存在
	public static final int TASK_INSTALL_ERROR = -7; // 安装出错

	// 当前的下载状态
	public static final int STATE_UNQUEUE = 1;// 没有排队
	public static final int STATE_QUEUE = 2; // 已经排队，但是没有开始下载
	public static final int STATE_PAUSE = 3; // 已经暂停，但是没有开始下载
	public static final int STATE_DOWNLOAD = 4; // 正在下载
	public static final int STATE_DOWNLOAD_FINISH = 5; // 下载完毕，可以安装
	public static final int STATE_ERROR = 6; // 下载失败
	public static final int STATE_INSTALL = 7; // 已经安装
	public static final int STATE_UNKNOWN = 8; // 未知状态

	// 对任务(Task)操作的功能
	public static final int TASK_OP_ADD = 50;// 添加任务
	public static final int TASK_OP_STOP = 51;// 暂停任务
	public static final int TASK_OP_DELETE = 52;// 取消任务
}
