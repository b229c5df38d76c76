package com.valtarex.protocols.snmp;

import java.util.ArrayList;

import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.smi.OID;

/**
* Esta clase representa una extensión de las credenciales basicas de autentificacion
* para poder procesar una respuesta.
*Atributos:
* <li> authType de tipo String, protocolo de autentificación criptografica.
* <li> privDES de tipo String, protocolo de privacidad criptografica.
* <li> authID de tipo OID, tipo de autentificación.
* <li> userName de tipo String, nombre de usuario SNMP.
* <li> securityName de tipo String, nombre del usuario.
* <li> authPassword de tipo String, password para autentificación.
* <li> privPassword de tipo String, password para privacidad.
* <li> secureLevel de tipo int, nivel de seguridad/privacidad 
*      utilizado para la autentificación.
* <li> snmpVersion2 de tipo String, version de SNMP utilizada.
*/
public class SNMPv3SecureTargetAddress extends SNMPv3TargetAddress
{

    /**
     * Tipo de autentificación
     */
    private String authType;

    /**
     * Tipo de codificación
     */
    private String privDES;

    /**
     * ID de Autentificacion
     */
    private OID authID = null;

    /**
     * ID de privacidad
     */
    private OID privDESID = null;

    /**
     * Nombre de usuario
     */
    private String userName = null;

    /**
     * Nombre de seguridad
     */
    private String securityName = null;

    /**
     * Password de autentificacion
     */
    private String authPassword = null;

    /**
     * Password de privacidad
     */
    private String privPassword = null;
    /**
     * Nivel de seguridad
     */
    private int secureLevel = 1;

    /**
     * Version de SNMP
     */
    private String snmpVersion2 = null;
      
    private static final String strings[] = { "3",
            "MD5", "authPriv",
            "Unsupported security level: ", "noAuthNoPriv",
            "authNoPriv", "3",
            "MD5", "SHA",
            "MD5", "DES" };
       

    /**
     * Instancia un objeto de esta clase con lo métodos
     * get y set habilitados.
     * Constructor
     * @param ipAddress Dirección IP
     * @param oid Identificador de objeto
     */
    public SNMPv3SecureTargetAddress(String ipAddress, ArrayList<String> oid)
    {
        super(ipAddress, oid);
        this.authType = strings[1];
        this.snmpVersion2 = strings[0];
    }

    /**
     *Instancia un objeto de esta clase donde tambien
     *se inicializan parametros a traves del construct.
     *@param ipAddress
     *@param oid
     *@param pduType
     *@param secureLevel
     *@param userName
     *@param securityName
     *@param authPassword
     *@param privPassword
     *@param authType
     *@param privDES
     */
    public SNMPv3SecureTargetAddress(String ipAddress, ArrayList<String> oid, int pduType,
            int secureLevel, String userName, String securityName, String authPassword,
            String privPassword, String authType, String privDES)
    {
        super(ipAddress, oid);
        this.authType = strings[7];
        this.snmpVersion2 = strings[6];
        this.pduType = pduType;
        this.secureLevel = secureLevel;
        this.userName = userName;
        this.securityName = securityName;
        this.authPassword = authPassword;
        this.privPassword = privPassword;
        this.authType = authType;
        this.privDES = privDES;
    }

    /**
     * Metodo de tipo getter de snmpVersion2
     * @return String string valor correspondiente a la version SNMP.
     */
    @Override
    public String getSnmpVersion()
    {
        return snmpVersion2;
    }

    /**
     * Metodo de tipo setter
     * @param snmpVersion Version de snmp
     */
    @Override
    public void setSnmpVersion(String snmpVersion)
    {
        this.snmpVersion2 = snmpVersion;
    }

    /**
     * Metodo de tipo getter de authType
     * @return String string con el protocolo de autentificacion criptografica.
     */
    public String getAuthType()
    {
        return authType;
    }

    /**
     * Metodo de tipo getter de privDES.
     * @return String tipo de codificacion
     */
    public String getPrivDES()
    {
        return privDES;
    }

    /**
     * Método para setear privDES la cual representa el protocolo de privacidad.
     * @param privDES es el protocolo de codificación
     */
    public void setPrivDES(String privDES)
    {
        this.privDES = privDES;
    }

    /**
     * Método de tipo setter de authType
     * @param authType Tipo de autentificación
     */
    public void setAuthType(String authType)
    {
        this.authType = authType;
    }

    /**
     * Método de tipo getter de userName
     * @return userName el nombre del usuario
     */
    public String getUserName()
    {
        return userName;
    }

    /**
     * Método de tipo setter de userName
     * @param userName Nombre de usuario
     */
    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    /**
     * Método de tipo getter de secureLevel
     * @return el valor del secureLevel
     */
    public int getSecureLevel()
    {
        return secureLevel;
    }

    /**
     * Método de tipo setter de secureLevel
     * @param secureLevel Nivel de seguridad
     */
    public void setSecureLevel(int secureLevel)
    {
        this.secureLevel = secureLevel;
    }

    /**
     * Método de tipo getter de securityName
     * @return String Nombre de seguridad.
     */
    public String getSecurityName()
    {
        return securityName;
    }

    /**
     * Método de tipo setter de securityName
     * @param securityName Nombre de seguridad.
     */
    public void setSecurityName(String securityName)
    {
        this.securityName = securityName;
    }

    /**
     * Método de tipo getter de autPassword
     * @return String password
     */
    public String getAuthPassword()
    {
        return authPassword;
    }

    
    /**
     * Método de tipo setter de authPassword
     * @param authPassword
     */
    public void setAuthPassword(String authPassword)
    {
        this.authPassword = authPassword;
    }

    /**
     * Método de tipo getter de privPassword
     * @return String con el password.
     */
    public String getPrivPassword()
    {
        return privPassword;
    }

    /**
     * Método de tipo setter de privPassword
     * @param privPassword Contraseña de privacidad
     */
    public void setPrivPassword(String privPassword)
    {
        this.privPassword = privPassword;
    }

    /**
     * Metodo de tipo getter de authID
     * @return OID caracteres de ID
     */
    public OID getAuthID()
    {
        if (null == authID)
        {
            OID authOID = null;
            if (strings[9].equals(authType))
                authOID = AuthMD5.ID;
            else if (strings[8].equals(authType))
                authOID = AuthSHA.ID;
            else
                authOID = AuthMD5.ID;
            return authOID;
        }
        else
            return authID;
    }

    /**
     * Metodo de tipo getter de privDESID
     * @return OID del protocolo de privacidad.
     */
    public OID getPrivDESID()
    {
        if (null == privDESID)
        {
            OID authOID = null;
            if (SnmpPeer.enumSNMPv3PrivType.AES_128.getValue().equals(this.privDES))
                authOID = PrivAES128.ID;
            else if (SnmpPeer.enumSNMPv3PrivType.AES_192.getValue().equals(this.privDES))
                authOID = PrivAES192.ID;
            else if (SnmpPeer.enumSNMPv3PrivType.AES_256.getValue().equals(this.privDES))
                authOID = PrivAES256.ID;
            else if (strings[10].equals(this.privDES))
                authOID = PrivDES.ID;
            else
                authOID = PrivDES.ID;
            return authOID;
        }
        else
            return privDESID;
    }

    /**
     * Metodo de tipo setter de authID
     * @param authID ID de autentificacion
     */
    public void setAuthID(OID authID)
    {
        this.authID = authID;
    }

    /**
     * Metodo de tipo setter de privDESID
     * @param privDESID ID de privacidad
     */
    public void setPrivDESID(OID privDESID)
    {
        this.privDESID = privDESID;
    }

    /**
     * Metodo de tipo setter del nivel de seguridad a partir de su nombre
     * @param secureLevel Nombre del nivel de seguridad
     */
    public void setSecurityLevel(String secureLevel)
    {

        boolean secureMode = AbstractMibAccess.abortRequested;
        if (strings[4].equalsIgnoreCase(secureLevel)) 
        {
            this.secureLevel = 1;
            if (!secureMode)
                return;
        }
        if (strings[5].equalsIgnoreCase(secureLevel))
        {
            this.secureLevel = 2;
            if (!secureMode)
                return;
        }
        if (strings[2].equalsIgnoreCase(secureLevel))
        {
            this.secureLevel = 3;
            if (!secureMode)
                return;
        }
        throw new UnsupportedOperationException(strings[3] + secureLevel);

    }

    
    private static char[] stringToChars(String s1)
    {
        char ac[] = s1.toCharArray();
        if (ac.length == 1)
            ac[0] ^= '\023';
        return ac;
    }

    private static String decodeString(char ac[])
    {
        int i = 0;
        for (int j = ac.length; i < j; i++)
            ac[i] ^= (char) (i % 5 != 0 ? ((i % 5 != 1 ? ((i % 5 != 2) ? ((i % 5 != 3) ? '\023'
                    : 'u') : 'Z') : 'J')) : 'y');
        return new String(ac).intern();
    }

}
