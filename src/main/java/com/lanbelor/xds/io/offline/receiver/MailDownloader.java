package com.lanbelor.xds.io.offline.receiver;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.FetchProfile;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.event.MessageCountAdapter;
import javax.mail.event.MessageCountEvent;

/**
 * Polling thread that fetches the INBOX of one mailbox and passes each message to the
 * EmailHandler. It runs until shutDown() or setDoPoll(false) clears a loop flag.
 */
public class MailDownloader extends Thread
{
    private String username;
    private String password;
    private String server;
    private long   pollinterval;
    private Store  store            = null;
    private Folder folder           = null;
    private String mailboxType;
    private EmailHandler handler;
    private boolean isActive = true;
    private boolean doPoll = true;

    /**
     * mailHost is the host given to store.connect(), and mboxType is the JavaMail store protocol.
     * pollInterval is in seconds.
     */
    public MailDownloader(String user, String pass, String mailHost,
    		long pollInterval, String mboxType) 
    {
      username = user;
      password = pass;
      server   = mailHost;
      pollinterval = pollInterval;

      mailboxType=mboxType;

      System.out.println("Mail Processor instantiated with username="+user + " server="+ server + " pollinterval=" + pollInterval + " MailboxType=" + mboxType);
    }
    
    public void setHandler(EmailHandler handler) 
    {
    	this.handler = handler;
    }
    
    public void setDoPoll(boolean doPoll) 
    {
    	this.doPoll = doPoll;
    }
    
    /**
     * The handler is checked here rather than in the constructor, so setHandler() may be called at
     * any time before start().
     */
    public void run() 
    {
    	if (this.handler == null)
    		throw new IllegalArgumentException("A message hander must be set using the setHandler() method before this method is invoked");
    	
    	// Both flags are read only at the top of each pass, so a shutdown waits out the current
    	// download and sleep.
    	while (isActive && doPoll)
      { 
	       try
	        {
	    	   System.out.println("Starting download...");
	           // Once an IMAP folder exists, a pass only expunges and asks for the new-message count,
	           // which lets the listener hand new messages to the handler, instead of downloading
	           // again; a failure there shows up as a MessagingException.
	           if((folder !=null) && (mailboxType.equalsIgnoreCase("IMAP")))
	           {
	              if (folder.isOpen()) folder.expunge(); //Remove the messages the listener's handler flagged for deletion
	              folder.getNewMessageCount(); //This ensures that we are still connected
	           }
	           else
	           {
	              doDownload();
	           }
	           System.out.println("Polling thread will sleep for " + pollinterval*1000 + " ms");
	           // The interval is in seconds: 30 sleeps 30000 ms.
	           Thread.sleep(pollinterval*1000);
	        } 
	        catch(InterruptedException ie)
	        {
	            // An interrupt does not end the thread; the loop goes on unless a flag was
	            // cleared.
	            ie.printStackTrace();
	            System.out.println("MailProcessor Thread was Interrupted" + ie);
	        }
	        catch(MessagingException ex)
	        {
	            // A mail error on one pass is logged, and the next pass connects and downloads
	            // again.
	            ex.printStackTrace();
	            System.out.println("Error downloading new messages " + ex);
	            folder = null;
	        } 
      } //end while(isActive)
        
        System.out.println("Mail Processor thread exited");
        
        try
        {
            // close(true) expunges messages flagged as deleted before the store is closed.
            if(folder != null && folder.isOpen())
               folder.close(true);
            store.close();
    	} 
        catch(MessagingException me)
        {
           me.printStackTrace();
           System.out.println("JavaMail exception in shutting down MailProcessor" + me);
        }
    } //end run()

    /**
     * Each call opens a new Session, store and INBOX connection, with the system properties and
     * the stored credentials.
     */
    protected void doDownload() 
    {
      try
      {
         Properties props = System.getProperties();
         
         Session session = Session.getInstance(props, new PassAuthenticator(username, password)); 
         if (store != null && store.isConnected())
            store.close();
         store = session.getStore(mailboxType);
         store.connect(server, username, password);

         folder = store.getDefaultFolder();
     
         folder = folder.getFolder("INBOX"); 
           // READ_WRITE is needed for the expunge and for any flag changes the handler makes.
           folder.open(Folder.READ_WRITE);
         
         // obtain and display the message count for and unread messages
         
         int totalMessages  = folder.getMessageCount();
         int newMessages    = folder.getNewMessageCount();
         
         System.out.println("\n\nTotal messages = " + totalMessages + " New messages = " + newMessages);
         System.out.println("Unread messages = " + folder.getUnreadMessageCount() 
                   + " Deleted messages = " + folder.getDeletedMessageCount());
         
         Message[] msgs = folder.getMessages();

         FetchProfile fp = new FetchProfile();
         fp.add(UIDFolder.FetchProfileItem.UID);
         // Fetches the UIDs of all messages in one request instead of one round trip per message.
         folder.fetch(msgs, fp);
         
         if (mailboxType.equalsIgnoreCase("IMAP")) {
 	        // Only IMAP gets the listener, which hands every message the server adds to the
 	        // handler.
 	        folder.addMessageCountListener(new JAXMailMessageCountAdapter());
 	        folder.expunge(); //Remove all messages flagged for deletion
         }
         
         long start = System.currentTimeMillis();
         for (int msgNum = 0; msgNum < msgs.length; msgNum++)
            handler.handleMessage(msgs[msgNum]);

        System.out.println("TOTAL -> " + (System.currentTimeMillis() - start));
        
        // An IMAP folder stays open for the listener; the messages flagged as deleted are expunged.
        if (mailboxType.equalsIgnoreCase("IMAP"))
           folder.expunge();
        else
           folder.close(true);
      } 
      catch(NoSuchProviderException npe)
      {
         npe.printStackTrace();
         System.out.println("The JavaMail provider could not be loaded, possible cause missing JavaMail jar in classpath" + npe);
      } 
      catch(MessagingException me)
      {
         me.printStackTrace();
         System.out.println("JavaMail exception in downloading and processing mail" + me);
         folder = null;
      }
    } //end doDownload()

    /**
     * Only clears the flag; run() leaves its loop when the current pass and sleep end.
     */
    public void shutDown()
    {
        isActive=false;
        System.out.println("MailProcessor Shutting down. This may take a few moments, will exit when all active mail processing terminates");
    } //end shutdown()

    /**
     * Gives the stored user name and password to the Session whenever it asks for credentials.
     */
    class PassAuthenticator extends Authenticator 
    {
       String userName;
       String password;
       
       public PassAuthenticator(String userName, String password) 
       {
          this.userName=userName;
          this.password=password;
       }
       
       protected PasswordAuthentication getPasswordAuthentication()
       {
          return new PasswordAuthentication(userName, password);
       }
    } //end inner class PassAuthenticator

   class JAXMailMessageCountAdapter extends MessageCountAdapter
   {
       /**
        * Messages go to the handler in the order the event lists them.
        */
       public void messagesAdded( MessageCountEvent e )
       {
           Message[] msgs = e.getMessages();

           System.out.println("Got " + msgs.length + " new messages.");
           for (int msgNum = 0; msgNum < msgs.length; msgNum++ )
           {        	  
               handler.handleMessage( msgs[msgNum] );
           }
       }

       /**
        * Removed messages are ignored.
        */
       public void messagesRemoved( MessageCountEvent e )
       {
       }
   } //end inner class JAXMailMessageCountAdapter
}  //end MailDownloader class
