/*
 * Callback the file services call with progress or completion events.
 */
package selsalin.ixtero.base.extend.file;

public abstract interface IFileActionListener {
	public abstract void actionPerformed(IxteroActionEvent e);
}
