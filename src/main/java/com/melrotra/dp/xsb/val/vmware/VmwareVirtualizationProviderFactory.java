package com.melrotra.dp.xsb.val.vmware;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.utility.OptionsUtil;
import com.melrotra.dp.xsb.val.VirtualizationProvider;
import com.melrotra.dp.xsb.val.VirtualizationProviderInstanceFactory;
import com.melrotra.dp.xsb.val.vmware.messages.LogMessages;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;

/**
 * Implements the factory pattern. Instance of this class provides clients a way to connect to VMWare
 * vCenter/ESX server.
 * 
 * 
 */
@Component
public class VmwareVirtualizationProviderFactory implements VirtualizationProviderInstanceFactory, ApplicationContextAware {

  /**
   * The logger
   */
  private static final Logger logger = LoggerFactory.getLogger(VmwareVirtualizationProviderFactory.class);

  /**
   * Bean identifier for VmwareVirtualizationProvider
   */
  public static final String VPROVIDER_BEANID = "vmwareProvider";

  /**
   * Bean identifier for ViConnection
   */
  public static final String VI_CONNECTION_BEANID = "ViConnection";

  /**
   * Application context
   */
  private ApplicationContext myCtx;

  /**
   * Message resource
   */
  private MessageSource msgRes;

  /**
   * The log locale is read once, when the factory is created.
   */
  private Locale msgLoc = XSBEnv.getLogLocale();


  /**
   * Set message resource
   * 
   * @param msgRes message resource
   */
  public void setMsgRes(final MessageSource msgRes) {
    this.msgRes = msgRes;
  }

  /**
   * Stores application context
   * 
   * @param context
   *          the application context
   */
  @Override
  public void setApplicationContext(final ApplicationContext context) {
    this.myCtx = context;
  }

  /**
   * Creates VMWare virtualization provider
   * 
   * @param host
   *          name of the host of vCenter or ESX
   * @param port
   *          port number of the server
   * @param user
   *          user name to be used for connection
   * @param password
   *          password to be used for connection
   * @param options
   *          additional options for VIBB connection
   */
  @Override
  public VirtualizationProvider getVirtualizationProvider(final String host, final int port, final String user, final String password, final Map<String, String> options) {

    String urlScheme = "https";

    // Copying options into a new HashMap means a null options map throws NullPointerException
    // here.
    if (OptionsUtil.getBooleanOption(new HashMap<String, Object>(options), "NO_SSL", true, false)) {
      urlScheme = "http";
    }

    int portNumber = 443;
    if (OptionsUtil.getBooleanOption(new HashMap<String, Object>(options), "NO_SSL", true, false)) {
      portNumber = 80;
    }

    // PORT_NUMBER overrides the default port only when it is positive. Example: with NO_SSL and
    // PORT_NUMBER=8080 the connection uses http on 8080. With neither option it uses https on 443.
    int optPortNumber = OptionsUtil.getIntOption(new HashMap<String, Object>(options), "PORT_NUMBER", true, 0);

    if (optPortNumber > 0) {
      portNumber = optPortNumber;
    }

    // These arguments must stay in the order host, port, user, password, scheme, because they are
    // passed positionally to the ViConnection bean.
    ViConnection viConn = (ViConnection) this.myCtx.getBean(VI_CONNECTION_BEANID, new Object[] { host, portNumber, user, password, urlScheme });

    if (viConn == null) {
      String message = msgRes.getMessage(LogMessages.VAL_VMWARE_PROVIDER_NOT_SUPPORTED.name(), new Object[] { host }, msgLoc);
      logger.debug(message);
      throw new XSBException(message);
    }

    // The connection is opened before the provider bean receives it. A failed connect() therefore
    // aborts the call before any provider is created.
    viConn.connect();
    return (VirtualizationProvider) this.myCtx.getBean(VPROVIDER_BEANID, new Object[] { viConn });
  }
}
