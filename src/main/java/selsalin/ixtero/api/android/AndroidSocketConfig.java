package selsalin.ixtero.api.android;

/**
 * MINA连接使用的服务器地址, 每次connect时写入
 */
public class AndroidSocketConfig {

	public static String HOSTNAME;

	public static int PORT;
}
