/*
 * Fetches the certificate chain an SMTP server presents and returns it as concatenated PEM blocks.
 * getSmtpCertificateBody first tries an implicit-TLS JavaMail connection through a socket factory
 * from getSSLSocketFactory, whose trust manager accepts any chain and records it. If that fails
 * and checkForPlainTextSmtp sees the port answer with digits, it retries with STARTTLS required.
 * After the transport closes, the recorded chain is read back and each certificate is Base64
 * encoded between BEGIN and END markers, and failures surface as the unchecked XSBException.
 */
package com.melrotra.dp.xsb.commons.utility;

import com.melrotra.dp.xsb.commons.XSBException;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides utilities to connect to the SMTP server and obtain its certificates
 *
 */
public class SmtpUtils {	
	private static final Logger logger = LoggerFactory.getLogger(SmtpUtils.class);

	/**
	 * Builds a TLS context with the given trust managers, no key managers (so no client
	 * certificate) and a fresh SecureRandom, and wraps checked setup errors in XSBException.
	 */
	public static SSLSocketFactory getSSLSocketFactory(TrustManager[] trustMgrs){
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustMgrs, new SecureRandom());

			return sslContext.getSocketFactory();
		} catch (NoSuchAlgorithmException | KeyManagementException e) {
			throw new XSBException(
					"Failed to create SSLSocketFactory. Error: " + e.getMessage(), e);
		}
	   
	}

	/**
	 * Probes whether the port speaks plain SMTP: after sending HELO it returns true only once
	 * three received bytes are all ASCII digits, as in a reply code such as 220. A non-digit byte,
	 * 30 seconds without data or any exception gives false.
	 */
	public static boolean checkForPlainTextSmtp(String host, int port){
		try {
            Socket sock = new Socket();            
            sock.connect(new InetSocketAddress(host, port), 3000);      //3 seconds connection time out
            sock.setSoTimeout(3*10*1000);                               //30 seconds read time out
            OutputStream out = sock.getOutputStream();
            InputStream in = sock.getInputStream();
            out.write(("HELO "+host).getBytes());
            
            // leftLen counts the digits still needed, e.g. reads of 2 and then 1 bytes take it
            // from 3 to 1 to 0 and end the loop with true.
            byte[] buf = new byte[3];
            int leftLen = 3;
            boolean isPlainText = true;
            long startTime = System.currentTimeMillis();
            
            while(leftLen>0 && isPlainText){                
                // A read that blocks past the 30-second socket timeout throws, and the catch turns
                // that into false; -1 at end of stream falls to the else branch instead.
                int len = in.read(buf);
                if(len>0){
                    for(int i=0; i< len; i++){
                        if(buf[i]<'0'||buf[i]>'9'){
                            isPlainText = false;
                            break;
                        }
                    }
                    
                    leftLen -= len;
                }
                else{
                    // On end of stream the loop polls once a second until 30 seconds have passed
                    // since the first read, then gives up with false.
                    long duration = System.currentTimeMillis()-startTime;                                   
                    if (duration > 3*10*1000){ //no response within 30 seconds means no plain text SMTP
                        isPlainText = false;
                        break;
                    };
                    
                    Thread.sleep(1000); // wait for 1s for response.
                }
            }
            
            out.close();
            in.close();                     
            sock.close();
            return isPlainText;
		} catch(Exception e){
            return false; // not successfully getting a plain text SMTP will be considered as non-plain-text SMTP
		}
	}

	/**
	 * Get SMTP server's certificate body
	 *   
	 * @param host SMTP server host
	 * @param port SMTP server port
	 * @param username SMTP server username, not sent: the certificate is not trusted yet
	 * @param password SMTP server password, not sent: the certificate is not trusted yet
	 * @return SMTP server's certificate body
	 */
	public static String getSmtpCertificateBody(String host, int port, String username, String password){
		// Each certificate becomes the begin marker, its Base64 body on one line, then the end
		// marker.
		final String crtBegin = "-----BEGIN CERTIFICATE-----\n";
		final String crtEnd = "\n-----END CERTIFICATE-----\n";
		String wholeCrt = "";
		X509Certificate smtpCerts[] = null;

		//Create a x509mgr to allow all certificates
		X509TrustManager x509mgr = new X509TrustManager() {
		    // Holds the chain from the last server handshake checked, so it can be read after
		    // connect returns.
		    private X509Certificate[] srvCerts = null;
			@Override
			public void checkClientTrusted(final java.security.cert.X509Certificate[] xcs, final String string) {
			}

			@Override
			public void checkServerTrusted(final java.security.cert.X509Certificate[] xcs, final String string)
					throws CertificateException {
			    // Records the chain instead of validating it, so the handshake completes for any
			    // certificate and the chain is captured.
			    this.srvCerts = xcs;
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}
			
			// Not part of X509TrustManager, and x509mgr is typed as that interface, so this is
			// reachable only by reflection.
			public X509Certificate[] getSrvCerts() {
				return srvCerts;
			}
		};
		TrustManager[] mgrs = { x509mgr };
		try {
			SSLSocketFactory factory = getSSLSocketFactory(mgrs);
	        Properties props = new Properties();
			props.put("mail.smtp.host", host);
			props.put("mail.smtp.port", port);
			
			// Connect and read timeouts, both 30 seconds in milliseconds.
			props.put("mail.smtp.connectiontimeout", 30*1000);
			props.put("mail.smtp.timeout", 30*1000);
			
			// Makes JavaMail's SSL sockets come from the recording factory built above.
			props.put("mail.smtp.ssl.socketFactory", factory);
			props.put("mail.smtp.ssl.protocols", "TLSv1 TLSv1.1 TLSv1.2");
			props.put("mail.smtp.socketFactory.fallback", false);
			// Implicit TLS: the handshake starts right after the TCP connect, as on port 465.
			props.put("mail.smtp.ssl.enable", true);
	        
	        Session session = Session.getInstance(props, null);
	        Transport transport = session.getTransport("smtp");
			try{
				// Null user and password: only the handshake is needed, and the port comes from
				// the properties.
				transport.connect(host,null,null);
			} catch(MessagingException e){
                logger.info("getSmtpCertificateBody(): create implicit TLS connection failed. Exception: "+e.getMessage());
				// Retries only when the port answers with a plain reply code; otherwise the
				// original exception is rethrown.
				if(checkForPlainTextSmtp(host, port)){
                    logger.info("getSmtpCertificateBody(): try startTLS");
 			        // Requiring STARTTLS makes the connect fail instead of continuing unencrypted,
 			        // and turning ssl.enable off makes the first connection plain text.
 			        props.put("mail.smtp.starttls.enable", true);
 			        props.put("mail.smtp.starttls.required", true);
 			        props.put("mail.smtp.ssl.enable", false);
 			        
 			        session = Session.getInstance(props, null);
 			        transport = session.getTransport("smtp");
 			        
 			        transport.connect(host,null,null);
				}
				else{
					throw e;
				}
			}
			
			// Closing first is fine because the chain was already recorded during the handshake.
			transport.close();
				
			//getSrvCerts is not part of X509TrustManager, so call it by reflection
			Method fnGetSrvCerts = x509mgr.getClass().getMethod("getSrvCerts");	
			// Null when no handshake reached the trust manager, which leaves wholeCrt empty and
			// leads to the exception below.
			smtpCerts = (X509Certificate[]) fnGetSrvCerts.invoke(x509mgr);
	        if (smtpCerts != null){
	        	for(final X509Certificate cert : smtpCerts){
	        		try {
	        			// getEncoded gives the DER bytes, and the basic encoder inserts no line
	        			// breaks.
	        			String certBase64 = Base64.getEncoder().encodeToString(cert.getEncoded());
	        			wholeCrt += crtBegin + certBase64 + crtEnd;
	        		} catch (CertificateEncodingException e) {
	        			// A certificate that cannot be encoded is skipped while the rest are still
	        			// returned.
	        			continue;
	        		}
	        	}
	        }
		}catch(Exception e){
			// A MessagingException may wrap the underlying error as its next exception, and
			// surfacing that gives a more specific message.
			Exception detailException = e;
			if (e instanceof MessagingException) {
				if (((MessagingException) e).getNextException() != null ) {
					detailException = ((MessagingException) e).getNextException();
				}
		    }
			throw new XSBException(detailException.getMessage(), detailException);
		}
		// Empty when no chain was captured or every certificate failed to encode.
		if(wholeCrt.isEmpty())
			throw new XSBException("SMTP server certificate does not exist.");
		return wholeCrt;
	}
}
