package selsalin.ixtero.biz.manager.extend;

/**
 * 消息扩展属性定义
 *
 */
public class IxteroMessagePropertyManager {
}
