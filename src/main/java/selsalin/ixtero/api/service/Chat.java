package selsalin.ixtero.api.service;

/**
 * 收到消息所在的会话：对方JID
 */
public class Chat
{
    public Chat(String participant)
    {
    }
}
