package selsalin.ixtero.api.service;

/**
 * 收到消息所在的会话：对方JID
 */
public class Chat
{
    private String participant;

    public Chat(String participant)
    {
        this.participant = participant;
    }

    public String getParticipant()
    {
        return participant;
    }
}
