/*
 * Sends one email over SMTP, built from command-line flags, a mail properties file and stdin
 * prompts. main first parses the arguments into local variables. The -s, -x and -r flags switch a
 * collecting mode, so the free words after them go into the subject, the message text or a header
 * map until the next flag. It then requires either an existing file or some message text, loads
 * the properties, fills in a missing recipient, sender and host, and loads S/MIME keys if signing
 * or encryption was asked for. Finally it builds a multipart message, adds extra headers, signs
 * and then encrypts it, sends it, and reports each kind of failure through its own exit code.
 */
package com.ibm.piri.tool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import net.suberic.crypto.EncryptionKeyManager;
import net.suberic.crypto.EncryptionManager;
import net.suberic.crypto.EncryptionUtils;

/**
 * <p><b>Description</b></p>
 * <p>Sends a file/message to given recipient using given 
 * SMTP mail host.</p>
 * <p>This file is part of Project Piri Reis</p>
 */

public class Send 
{
    // Version string
    protected static final String VERSION = "1.3.0.0";
    

    /** 
    * Creates a <code>Send</code>
    */                      
    private Send() {}

    /**
     * Entry point
     */
    public static void main(String[] args)
    { 
        // to, from and mailHost stay null unless their flags supply them; later steps fill the
        // nulls from the properties or from prompts on stdin.
        String to         =   null;
        String from       =   null;
        String mailHost   =   null;
        String fileName   =   null;
        String propsFile  =   null;
        // Extra headers taken from NAME=VALUE words after -r; if a name is repeated, the last
        // value wins because put replaces the earlier entry.
        Map<String, String> smtpHeaders = new HashMap<String, String>();
        File   file       =   null;
        // sb collects subject words after -s and xb collects message words after -x; each word is
        // followed by one space, so any non-empty buffer ends with a trailing space.
        StringBuffer sb   =   new StringBuffer();
        StringBuffer xb   =   new StringBuffer();
        boolean verbose   =   false;
        boolean debug     =   false;
        boolean includeFile = false;
        // At most one of sbjFlag, smsFlag and hdrFlag is true at a time, because every recognized
        // flag resets them; free words therefore go to whichever of -s, -x or -r came last.
        boolean sbjFlag   =   false;
        boolean smsFlag   =   false;
        boolean hdrFlag   =   false;
        boolean encrypt   =   false;
        boolean sign      =   false;

        // --- --- --- --- --- --- --- --- --- --- --- --- --- --- */
        // Mailer name and message prefix
        // --- --- --- --- --- --- --- --- --- --- --- --- --- --- */
        String mailer = "Project Piri Reis Java File/Message Sender";
        // Prefix put in front of every progress and error line printed below.
        String prgName   = "Send: ";
        
        // --- --- --- --- --- --- --- --- --- --- --- --- --- --- */
        // Look at the command line arguments passed to program
        // --- --- --- --- --- --- --- --- --- --- --- --- --- --- */        
        for (int i = 0; i < args.length; i++)
        {  
            // Help exits with code 1 at once, so arguments after it are never looked at.
            if (args[i].equals("-h") || args[i].equals("?"))
            {
                System.err.print("Usage: java com.ibm.piri.tool.Send ");
                System.err.print("[-h|?] [-v] [-d] [-i] -l FILE|-x MESSAGE ");
                System.err.print("[-t TO] [-f FROM] [-m SMTPSERVER] [-s SUBJECT] ");
                System.err.print("[-p PROPSFILE] [-g] [-e] [-r ");
                System.err.println("HEADER-1=VALUE ... HEADER-N=VALUE]");
                System.exit(1);
            }
            
            if (args[i].equals("-t"))
            {
                // Each value flag (-t, -f, -m, -l, -p) takes the next argument; if the flag is the
                // last argument, the variable stays null and is handled later like an absent
                // option.
                i++;
                if (i < args.length) to = args[i];
                sbjFlag=false; smsFlag=false; hdrFlag=false;
            }
            else    
            if (args[i].equals("-f"))
            {
                i++;
                if (i < args.length) from = args[i];
                sbjFlag=false; smsFlag=false; hdrFlag=false;
            }
            else
            if (args[i].equals("-m"))
            {
                i++;
                if (i < args.length) mailHost = args[i];
                sbjFlag=false; smsFlag=false; hdrFlag=false;
            }
            else
            if (args[i].equals("-x"))
            {
                // -x takes no value of its own; the following non-flag words become the message,
                // e.g. -x hello there -t X gives the text "hello there " and then sets the
                // recipient to X.
                smsFlag = true; sbjFlag=false; hdrFlag=false;
            }
            else
            if (args[i].equals("-l"))
            {
                i++;
                if (i < args.length) fileName = args[i];
                sbjFlag=false; smsFlag=false; hdrFlag=false;
            }
            else
            if (args[i].equals("-p"))
            {
                i++;
                if (i < args.length) propsFile = args[i];
                sbjFlag=false; smsFlag=false; hdrFlag=false;
            }
            else
            if (args[i].equals("-g"))
            {
                // Signing and encryption are independent; either one triggers S/MIME key loading
                // later, and when both are given the message is signed and then encrypted.
                sign = true;
                sbjFlag=false; smsFlag=false; hdrFlag=false;
            }
            else
            if (args[i].equals("-e"))
            {
                encrypt = true;
                sbjFlag=false; smsFlag=false; hdrFlag=false;
            }            
            else
            if (args[i].equals("-s"))
            {
                // Like -x, -s only starts collecting; the subject is the words up to the next
                // recognized flag.
                sbjFlag = true; smsFlag=false; hdrFlag=false;
            }            
            else
            if (args[i].equals("-v"))
            {
                verbose = true;
                sbjFlag=false; smsFlag=false; hdrFlag=false;
            }
            else
            if (args[i].equals("-d"))
            {
                debug = true;
                // Besides the mail session debug set later, this also turns on debug output of the
                // activation framework through a system property.
                System.setProperty("javax.activation.debug", "true");
                sbjFlag=false; smsFlag=false; hdrFlag=false;
            }
            else
            if (args[i].equals("-i"))
            {
                // Makes the file body appear as inline text in the message instead of as an
                // attachment.
                includeFile = true;
                sbjFlag=false; smsFlag=false; hdrFlag=false;
            }
            else if (args[i].equals("-r"))
            {
                // Starts header mode, e.g. -r X-Priority=1 Foo=a=b adds X-Priority with value 1
                // and skips Foo=a=b, which splits into three tokens instead of two.
                sbjFlag=false; smsFlag=false; hdrFlag=true;
            }
            else 
            if (sbjFlag)
            {
                // Only arguments that match no flag get here; if no collecting mode is active,
                // such a word is dropped without notice.
                sb.append(args[i]).append(' ');
            }
            else 
            if (smsFlag)
            {
                xb.append(args[i]).append(' ');
            }
            else 
            if (hdrFlag)
            {
                // Splitting on '=' also skips words such as "NAME=" or "=VALUE", since
                // StringTokenizer leaves out empty tokens and these give only one token.
                StringTokenizer st = new StringTokenizer(args[i], "=");
                if (st.countTokens() == 2)
                {
                    String header = st.nextToken();
                    String value  = st.nextToken();
                    smtpHeaders.put(header, value);
                }
            }
        }
        
        // --------------------------------------
        // Make sure that one of the options 
        // was specified
        // --------------------------------------
        
        if (fileName != null)
        {
            // A file wins over message text: with -l the message is optional, but the file must
            // exist, otherwise the program exits with code 28.
            file = new File(fileName);
            if (!file.exists())
            {
              System.err.println(prgName + "Unable to locate file '" + fileName);
              System.exit(28);
            }
        }
        else
        {
          // Without a file, some -x text is required; otherwise the exit code is 20.
          if (xb.length() == 0)
          {
            System.err.println(prgName + "No file or message specified");
            System.exit(20);
          }
        }

        // --------------------------------------
        // Properties from external file
        // --------------------------------------
        Properties mailerProps = new Properties();
        try 
        {
            // With no -p, the properties come from a classpath resource; the name stored in
            // propsFile is used only for the verbose message.
            if (propsFile == null)
            {
              propsFile = "com/ibm/piri/resource/javamail.properties";
              URL url = ClassLoader.getSystemResource(propsFile);
              // If the resource is missing, url is null; the resulting exception is caught below
              // and mailerProps stays empty.
              try (InputStream props = url.openStream()) { mailerProps.load(props); }
            }
            else
            {
              // try-with-resources closes the file stream even if load fails.
              try (InputStream props = new FileInputStream(propsFile)) { mailerProps.load(props); }
            }
                
            if (verbose) System.out.println(
                prgName + "Loaded properties from '" + propsFile + "'..");
        }
        catch (Exception e) 
        {
          // A properties load failure does not stop the run; it goes on with whatever was loaded,
          // and the cause is printed only in verbose mode.
          if (verbose) System.out.println(e.getMessage());
        }

        // --------------------------------------
        // Prepare for processing
        // --------------------------------------
        BufferedReader in = new BufferedReader(
                                          new InputStreamReader(System.in));
                      
        // SMIME utils keys and cert.
        Key senderPrvKey      = null;
        Key recipientPubKey   = null;
        
        BufferedReader fin = null;
        // Typed as Object and cast to EncryptionUtils where used; it is set only when signing or
        // encryption was requested.
        Object smimeUtils = null;
        
        // --------------------------------------
        // Wrap up till end
        // --------------------------------------
        int rc = 0;
        // All steps from the prompts to sending share one try block, so each exception type maps
        // to its own exit code: mail errors 20, I/O errors 21, security errors 22.
        try 
        {
            // Enter receipients information
            if (to == null)
            {
                // The recipient is prompted for only when -t was absent; the flush makes the
                // prompt appear before readLine blocks.
                System.out.print("To: ");
                System.out.flush();
                to = in.readLine();
                // A blank recipient entered at the prompt, or none at end of input, exits with code 2.
                if (to == null || to.trim().length() == 0) 
                {
                  System.exit(2);
                }
            }
            
            // Enter sender information
            if (from == null)
            {
                // The sender comes from -f, then from the mail.sender property, then from a
                // prompt.
                from = mailerProps.getProperty("mail.sender", null);
                if (from == null)
                {
                  System.out.print("From: ");
                  System.out.flush();
                  from = in.readLine();
                }
                // No sender at end of input counts as a blank one.
                if (from == null || from.trim().length() == 0)
                {
                  // A blank or missing sender exits with code 2, the same code as a missing
                  // recipient.
                  if (verbose) System.err.println(prgName + "Missing sender data");
                  System.exit(2);
                }
            }
            
            // Enter SMTP server information        
            if (mailHost == null)
            {
                // The host comes from -m, then from the mail.smtp.host property, and falls back to
                // a built-in default when the property is absent.
                mailHost = mailerProps.getProperty("mail.smtp.host", "mailhost.example");
                if (mailHost == null)
                {
                  System.out.print("SMTP Server: ");
                  System.out.flush();
                  mailHost = in.readLine();
                }
            
                // A blank host, such as an empty mail.smtp.host= entry in the properties, exits
                // with code 2.
                if (mailHost.trim().length() == 0) 
                {
                  if (verbose) System.err.println(prgName + "No SMTP server specified");
                  System.exit(2);
                }
            }
            
            // Default subject to filename when "-s" missing, for a file                    
            if (sb.length() == 0 && fileName != null) sb.append(fileName);               
              
            // --------------------------------------
            // Prepare SMTP server and other related 
            // properties
            // --------------------------------------
            Properties sysProps =  System.getProperties();
            // The host goes into the JVM system properties, which the default mail Session below
            // is built from; the loaded mailerProps themselves are not passed to the session.
            if (mailHost != null)
                sysProps.put("mail.smtp.host", mailHost);
            
            if (verbose)
            {
                System.out.print(prgName + "Preparing ");
                // The wording depends on the inputs: both message text and a file give
                // "file/message", only text gives "message", otherwise "file". The same choice is
                // repeated before and after sending.
                if (xb.length() != 0 && fileName != null)
                  System.out.print("file/message ");
                else
                if (xb.length() != 0 && fileName == null)
                  System.out.print("message ");
                else
                  System.out.print("file ");
                System.out.println("for transport..");
            }
            
            // --------------------------------------
            // Get the keys
            // --------------------------------------
            if (sign || encrypt)
            {
              // SMIME util
              smimeUtils 
                = EncryptionManager.getEncryptionUtils(EncryptionManager.SMIME);
          
              // Get a SMIME key manager
              EncryptionKeyManager smimeKeyMgr=((EncryptionUtils)smimeUtils).createKeyManager();  
                 
              // If signing requested
              if (sign)
              {
                // Signing key file
                String senderPrvKeyFileName = mailerProps.getProperty("mail.sender.smime.prv.key.file");
                // Signing needs the mail.sender.smime.prv.key.file and .psw properties, plus an
                // optional .alias; a missing file name or password exits with 3, and an unreadable
                // file exits with 28.
                if (senderPrvKeyFileName == null)
                {
                  if (verbose) System.err.println(prgName + "No key file specified for signing; set 'mail.sender.smime.prv.key.file'");
                  System.exit(3);
                }
                
                // We have the file access it
                File senderPrvKeyFile = new File(senderPrvKeyFileName);
                if (!senderPrvKeyFile.exists() || !senderPrvKeyFile.canRead())
                {
                  if (verbose) System.err.println(prgName + "Unable to locate or read private key file '" + senderPrvKeyFileName + "'");
                  System.exit(28);
                }
               
                // And the password
                String strSenderPrvKeyPsw = mailerProps.getProperty("mail.sender.smime.prv.key.psw");
                if (strSenderPrvKeyPsw == null)
                {
                  if (verbose) System.err.println(prgName + "No key file password specified for signing; set 'mail.sender.smime.prv.key.psw'");
                  System.exit(3);
                }
                
                // And the alias
                String senderPrvKeyAlias = mailerProps.getProperty("mail.sender.smime.prv.key.alias");
                // A blank alias counts as unset, so the first alias listed in the private keystore
                // is used instead.
                if (senderPrvKeyAlias != null && senderPrvKeyAlias.trim().length() == 0)
                  senderPrvKeyAlias = null;
                
                // Get password into char buffer
                char[] senderPrvKeyPsw = strSenderPrvKeyPsw.toCharArray();
                
                // Load the keystore
                smimeKeyMgr.loadPrivateKeystore(
                    new FileInputStream(senderPrvKeyFile), senderPrvKeyPsw);
    
                // Get the key (first alias when none configured)
                senderPrvKey = smimeKeyMgr.getPrivateKey(
                  senderPrvKeyAlias == null? (String) smimeKeyMgr.privateKeyAliases().iterator().next() : senderPrvKeyAlias,  senderPrvKeyPsw);
                  
                // A null key exits with 3; if no alias was configured, the message shows "null"
                // for the name.
                if (senderPrvKey == null)
                {
                  if (verbose) System.err.println(prgName + "Unable to locate private key '" + senderPrvKeyAlias + "'");
                  System.exit(3);
                }
              }
              
              // If encryption requested
              if (encrypt)
              {
                // Asymmetric certificate file
                String rcpPfx = to.replace('@','.');
                // Recipient properties are keyed by the whole to string with each '@' replaced by
                // '.', e.g. a recipient a@b looks up a.b.mail.recipient.smime.pub.key.file.
                String recipientPubKeyFileName = mailerProps.getProperty(rcpPfx +"."+ "mail.recipient.smime.pub.key.file");
                if (recipientPubKeyFileName == null)
                {
                  if (verbose) System.err.println(prgName + "No key file specified for encryption; set '"+ rcpPfx +".mail.recipient.smime.pub.key.file'");
                  System.exit(4);
                }
                
                // We have the file access it
                File recipientPubKeyFile = new File(recipientPubKeyFileName);
                // An unreadable recipient keystore exits with 28, like the sender keystore.
                if (!recipientPubKeyFile.exists() || !recipientPubKeyFile.canRead())
                {
                  if (verbose) System.err.println(prgName + "Unable to locate or read public key file '" + recipientPubKeyFileName + "'");
                  System.exit(28);
                }
               
                // And the password
                String recipientPubKeyPsw = mailerProps.getProperty(rcpPfx +"."+ "mail.recipient.smime.pub.key.psw");
                // A missing file name or password for the recipient exits with code 4, which tells
                // encryption setup errors apart from signing ones.
                if (recipientPubKeyPsw == null)
                {
                  if (verbose) System.err.println(prgName + "No key file password specified for encryption; set '"+ rcpPfx +".mail.recipient.smime.pub.key.psw'");
                  System.exit(4);
                }

              
                // And the alias
                String recipientPubKeyAlias = mailerProps.getProperty(rcpPfx +"."+ "mail.recipient.smime.pub.key.alias");
                // A blank alias counts as unset, so the first public key alias in the keystore is
                // used.
                if (recipientPubKeyAlias != null && recipientPubKeyAlias.trim().length() == 0)
                  recipientPubKeyAlias = null;
                
                // Load the digicert into keyManager
                smimeKeyMgr.loadPublicKeystore(
                  new FileInputStream(recipientPubKeyFile), recipientPubKeyPsw.toCharArray());
          
                // Get the key (first alias when none configured)
                recipientPubKey = smimeKeyMgr.getPublicKey(recipientPubKeyAlias == null? (String) smimeKeyMgr.publicKeyAliases().iterator().next() : recipientPubKeyAlias);
                  
                // A missing public key exits with 3, not 4.
                if (recipientPubKey == null)
                {
                  if (verbose) System.err.println(prgName + "Unable to locate public key '" + recipientPubKeyAlias + "'");
                  System.exit(3);
                }
              } // End encrypt
            }

            // --------------------------------------
            // Prepare for transport
            // --------------------------------------
    
            Session session = Session.getDefaultInstance(sysProps, null);
            // Turns on JavaMail protocol tracing when -d was given.
            session.setDebug(debug);
          
            // --------------------------------------
            // Modify the mail body including message
            // and data file
            // --------------------------------------
            // Build the mail body
            MimeMessage mmsg  = new MimeMessage(session);
            if (from != null) mmsg.setFrom(new InternetAddress(from));
              
            // strict=false lets a comma-separated list of recipients be parsed into several TO
            // addresses.
            mmsg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to,false));
            // The subject is the -s words with their trailing space, or the file name when -s gave
            // nothing and a file is sent.
            mmsg.setSubject(sb.toString());
            
            MimeMultipart multipart = new MimeMultipart();                    
            // The first body part is always added: the message text followed by a blank line, or
            // empty text when only a file is sent.
            MimeBodyPart mimeBody1 = new MimeBodyPart();
                        
            // Wrap the message in body part
            mimeBody1.setText(
              xb.toString()+(xb.length() > 0? "\n\n":"")
            );
            multipart.addBodyPart(mimeBody1);
            
            if (fileName != null)
            {   
              // The second part is added only for -l and holds the file content.
              MimeBodyPart mimeBody2 = new MimeBodyPart();
              
              // Either include data file or treat it as an attachment
              if (includeFile)
              {
                // Inline mode reads the file line by line with the platform default charset and
                // ends every line with \n, whatever line endings the file had.
                StringBuffer fileContent = new StringBuffer();
                String line;
                fin = new BufferedReader(new FileReader(fileName));
                while ((line = fin.readLine()) != null)
                {
                    fileContent.append(line);
                    fileContent.append("\n");
                }
                  
                mimeBody2.setText(fileContent.toString());
              }
              else 
              {
                // Attachment mode streams the file through the activation framework and names the
                // attachment by the file's base name.
                FileDataSource fileDs = new FileDataSource(fileName);
                mimeBody2.setDataHandler(new DataHandler(fileDs));
                mimeBody2.setFileName(fileDs.getName());
              }
                        
              // Add the body part to the multipart
              multipart.addBodyPart(mimeBody2);
            } // if
              
            // Build the mail body
            mmsg.setContent(multipart);
            // X-Mailer is set before the -r headers, so an X-Mailer given with -r replaces it.
            mmsg.setHeader("X-Mailer", mailer);
            
            if (smtpHeaders.size() > 0)
            {
                Iterator<Map.Entry<String, String>> i = smtpHeaders.entrySet().iterator();
                while (i.hasNext())
                {
                    Map.Entry<String, String> e = i.next();
                    
                    if (verbose) System.out.println(
                        prgName + "Setting SMTP header '" + e.getKey() 
                      + "=" + e.getValue() + "'");
                    
                    mmsg.setHeader(e.getKey(), e.getValue());
                }
            }
            
            // The sent date is set just before signing, so it is covered by the signature.
            mmsg.setSentDate(new Date());
            
            // --------------------------------------
            // Sign if needed
            // --------------------------------------
            if (sign)
            {
              if (verbose) 
                System.out.println(prgName+"Signing file/message..");
                
              // Signing comes before encryption, so when both are requested the signed message is
              // what gets encrypted; each step replaces mmsg with the wrapped message it returns.
              mmsg = (MimeMessage) 
              ((EncryptionUtils)smimeUtils).signMessage(session, mmsg,
                senderPrvKey);
            }
    
            // --------------------------------------
            // Encrypt if needed
            // --------------------------------------
            if (encrypt)
            {
              if (verbose) 
                System.out.println(prgName+"Encrypting file/message..");
              
              mmsg = (MimeMessage) 
                ((EncryptionUtils)smimeUtils).encryptMessage(session, mmsg, 
                  recipientPubKey);
            }

            // --------------------------------------
            // Progress printout
            // --------------------------------------       
            if (verbose)
            {
                System.out.print(prgName + "Sending ");
                if (xb.length() != 0 && fileName != null)
                  System.out.print("file/message ");
                else
                if (xb.length() != 0 && fileName == null)
                  System.out.print("message ");
                else
                  System.out.print("file ");
                // The host printed is the value resolved above, which was also put into the system
                // properties.
                System.out.println("via '" + mailHost + "'..");
            }
            
            // --------------------------------------
            // Send it off
            // --------------------------------------  
            Transport.send(mmsg);
    
            // --------------------------------------
            // Progress printout
            // --------------------------------------    
            if (verbose)
            {
                System.out.print(prgName);
                if (xb.length() != 0 && fileName != null)
                  System.out.print("File/message ");
                else
                if (xb.length() != 0 && fileName == null)
                  System.out.print("Message ");
                else
                  System.out.print("File ");
                // Printed only after Transport.send returns without an exception.
                System.out.println("has been sent to '" + to + "' successfully.");
            }
        }
        catch (javax.mail.MessagingException e)
        {
          // Mail failures, including bad addresses and send errors, give exit code 20, the same
          // code used for a missing file or message.
          if (verbose) System.err.println(prgName + e.getMessage());
          if (verbose) e.printStackTrace(System.err);
            rc = 20;
        }
        catch (IOException e)
        {
          // I/O failures, such as reading the inline file or a keystore stream, give 21.
          if (verbose) System.err.println(prgName + e.getMessage());
          if (verbose) e.printStackTrace(System.err);
            rc = 21;
        }
        catch (NoSuchProviderException nspe)
        {
          // Every security-related failure gives 22; the GeneralSecurityException catch comes last
          // because the more specific types are subclasses of it.
          if (verbose) System.err.println(prgName + nspe.getMessage());
          if (verbose) nspe.printStackTrace(System.err);
            rc = 22;
        }
        catch (KeyStoreException kse)
        {
          if (verbose) System.err.println(prgName + kse.getMessage());
          if (verbose) kse.printStackTrace(System.err);
            rc = 22;
        }
        catch (CertificateException cee)
        {
          if (verbose) System.err.println(prgName + cee.getMessage());
          if (verbose) cee.printStackTrace(System.err);
            rc = 22;
        }
        catch (NoSuchAlgorithmException nsa)
        {
          if (verbose) System.err.println(prgName + nsa.getMessage());
          if (verbose) nsa.printStackTrace(System.err);
            rc = 22;
        }
        catch (UnrecoverableKeyException uke)
        {
          if (verbose) System.err.println(prgName + uke.getMessage());
          if (verbose) uke.printStackTrace(System.err);
            rc = 22;
        }
        catch (GeneralSecurityException gse)
        {
          if (verbose) System.err.println(prgName + gse.getMessage());
          if (verbose) gse.printStackTrace(System.err);
            rc = 22;
        }
        finally
        {
          // The inline reader is closed if it was opened, and a close error is ignored so it
          // cannot replace the exit code; the key references are then cleared.
          try {if (fin != null) fin.close();} catch (IOException ioe){}
          senderPrvKey = null;
          recipientPubKey = null;
          smimeUtils = null;
        }
        // Reached only when no earlier System.exit call ran; rc stays 0 after a successful send.
        System.exit(rc);
    } // main()
} // Send
