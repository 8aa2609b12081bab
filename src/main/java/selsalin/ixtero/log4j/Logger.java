/*
 * Keeps one logger per name in a static map and prints levelled messages to standard output.
 * getLogger returns the logger already stored for a name, or creates and registers a new one. A
 * null or empty name, or a null class, gives the shared root logger. All loggers share one global
 * threshold, CURRENT_LEVEL, and a message prints only when that threshold is at least the
 * message's level.
 */
package selsalin.ixtero.log4j;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志记录与打印类
 */
public class Logger {

	private static Map<String,Logger> logMap = new HashMap<String,Logger>();
	/**
	 * This line must come after the map's initializer. Static fields initialize in text order and
	 * the constructor writes into logMap, so swapping the two lines would use a null map. Because
	 * the root logger is stored under "root", getLogger("root") returns this same instance.
	 */
	private static Logger rootLogger = new Logger("root");
	
	//日志等级
	public static int LEVEL_ERROR = 1;
	public static int LEVEL_WARN = 2;
	public static int LEVEL_INFO = 3;
	public static int LEVEL_DEBUG = 4;
	//当前日志等级 - 没有日志文件 默认debug
	public static int CURRENT_LEVEL = Logger.LEVEL_DEBUG;
	
	private String name = "root";
	
	private Logger(String loggerName)
	{
		name = loggerName; 
		logMap.put(loggerName, this);
	}
	
	/**
	 * 根据名称获取日志
	 * @param loggerName
	 * @return Logger
	 */
	public static Logger getLogger(String loggerName)
	{
		Logger logger = null;		
		if(loggerName!=null && loggerName.length()>0)
		{
			logger = logMap.get(loggerName);
			if(logger==null)
			{
				// The constructor registers the new instance, so later lookups by this name return
				// it instead of creating another.
				logger = new Logger(loggerName);
			}
		}
		else
		{
			logger = rootLogger;
		}
		
		return logger;
	}
	
	/**
	 * 根据类获取日志
	 * @param clazz
	 * @return Logger
	 */
	public static Logger getLogger(Class<?> clazz)
	{		
		String className = null;
		if(clazz!=null)
		{
			className = clazz.getName();
		}
		
		return getLogger(className);
	}
	
	/**
	 * 设置当前日志等级
	 * @param level
	 */
	public static void setLoglevel(int level){
		CURRENT_LEVEL = level;
	}
	
	/**
	 * 打印错误日志
	 * @param message
	 */
	public void error(String message)
	{
		// Uses the same level check as the overload that takes an
		// exception.
		if(CURRENT_LEVEL >= LEVEL_ERROR)
		{
			printMessage(LEVEL_ERROR, message);
		}
	}
	
	/**
	 * 错误日志
	 * @param message
	 * @param e
	 */
	public void error(String message,Exception e)
	{
		if(CURRENT_LEVEL >= LEVEL_ERROR)
		{
			printMessage(LEVEL_ERROR, message, e);
		}
	}
	
	/**
	 * 打印bug日志
	 * @param message
	 */
	public void debug(String message)
	{
		// A higher CURRENT_LEVEL means more output. With 2, error and warn print while info and
		// debug are dropped.
		if(CURRENT_LEVEL >= LEVEL_DEBUG)
		{
			printMessage(LEVEL_DEBUG, message);
		}
	}
	
	/**
	 * 打印info日志
	 * @param message
	 */
	public void info(String message){
		if(CURRENT_LEVEL >= LEVEL_INFO)
		{
			printMessage(LEVEL_INFO, message);
		}
	}

	/**
	 * 打印警告日志
	 * @param message
	 */
	public void warn(String message)
	{
		if(CURRENT_LEVEL >= LEVEL_WARN)
		{
			printMessage(LEVEL_WARN, message);
		}
	}
	
	/**
	 * bug日志是否输出
	 * @return boolean
	 */
	public boolean isDebugEnabled()
	{
		if(CURRENT_LEVEL >= LEVEL_DEBUG)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 打印日志
	 * @param level
	 * @param message
	 */
	private void printMessage(int level,String message)
	{
		printMessage(level,message,null);
	}
	
	private void printMessage(int level,String message,Exception e)
	{
		String header = this.name;
		// The line reads like "[WARN]name:message", and any unknown level is labelled as debug.
		if(level == LEVEL_ERROR)
		{
			header = "[ERROR]" + header +":";
		}
		else if(level == LEVEL_DEBUG)
		{
			header = "[DEBUG]" + header +":";
		}
		else if(level == LEVEL_INFO)
		{
			header = "[INFO]" + header +":";
		}
		else if(level == LEVEL_WARN)
		{
			header = "[WARN]" + header +":";
		}
		else
		{
			header = "[DEBUG]" + header +":";
		}
		System.out.println(header + message);
		if(e!=null)
		{
			// printStackTrace writes to standard error, apart from the header line on standard
			// output.
			e.printStackTrace();
		}
	}
}
