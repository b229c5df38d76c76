package com.valtarex.protocols.snmp;

import java.util.ArrayList;

/**
* Esta clase representa la credenciales basicas de autentificacion para procesar una llamada.
*Atributos:
* <li> protocol de tipo String representa el protocolo de IP utilizado.
* <li> port de tipo String, puerto de la consulta.
* <li> ip de tipo String, direccion de IP.
* <li> oid de tipo ArrayList de String, es el objeto de SNMP puede ser varios objetos.
* <li> snmpVersion de tipo String para la version de SNMP.
* <li> comunity de tipo String hace reconocible a la comunidad de SNMP de la direccion IP.
* <li> retries de tipo int, numero de reintentos de la consulta.
* <li> timeoutMs de tipo long, tiempo de espera en milisegundos.
* <li> pduType de tipo int, tipo de operación GET,SET
*/
public class SNMPv3TargetAddress
{
    
    /**
     * Puerto que maneja el protocolo
     */
    String port;
    
    /**
     * Protocolo de IP utilizado
     */
    String protocol;
    
    /**
     * Direccion IP o hostname del host
     */
    String ip;
    
    /**
     * Objeto o lista de objetos a consultar
     */
    ArrayList<String> oid;
    
    /**
     * Version de SNMP
     */
    String snmpVersion;
    
    /**
     * Comunidad SNMP
     */
    String comunity;
    
    /**
     * Numero de reintentos
     */
    private int retries;
    
    
    private long  timeoutMs;
    
    /**
     * Tipo de PDU de la consulta
     */
    protected int pduType;

    private static final String strings[];
    static
    {
        strings = new String[] { "udp", "public",
                "2c", "161",
                "protocol=", ", port=",
                ", ip=", "161",
                "2c", "udp",
                "public", "udp",
                "2c", "161",
                "public", "public",
                "udp", "161",
                "2c", "udp",
                "public", "2c",
                "161" };
    }

    /**
     * Constructor de la clase
     * @param ipAddress string de la IP 
     * @param oid Identificador de objeto
     */
    public SNMPv3TargetAddress(String ipAddress, ArrayList<String> oid)
    {
        this.protocol = strings[16];
        this.port = strings[17];
        this.snmpVersion = strings[18];
        this.oid = new ArrayList<String>();
        this.comunity = strings[15];
        this.retries = 2;
        this.timeoutMs = 4000L;
        this.pduType = -96;
        this.ip = ipAddress;
        this.oid = oid;
    }

    /**
     * Constructor de la clase
     * @param protocol catalogo de protocolos.
     * @param ipAddress Direccion IP string .
     * @param oid Identificador de objeto
     */
    public SNMPv3TargetAddress(String protocol, String ipAddress, ArrayList<String> oid)
    {
        this.protocol = strings[9];
        this.port = strings[7];
        this.snmpVersion = strings[8];
        this.oid = new ArrayList<String>();
        this.comunity = strings[10];
        this.retries = 2;
        this.timeoutMs = 4000L;
        this.pduType = -96;
        this.protocol = protocol;
        this.ip = ipAddress;
        this.oid = oid;
    }

    /**
     * Constructor de la clase
     * @param protocol catalogo de los protocolos utilizados.
     * @param ipAddress Direccion IP string.
     * @param snmpVersion Version de SNMP string.
     * @param oid Objeto oid.
     */
    public SNMPv3TargetAddress(String protocol, String ipAddress, String snmpVersion,
            ArrayList<String> oid)
    {
        this.protocol = strings[11];
        this.port = strings[13];
        this.snmpVersion = strings[12];
        this.oid = new ArrayList<String>();
        this.comunity = strings[14];
        this.retries = 2;
        this.timeoutMs = 4000L;
        this.pduType = -96;
        this.protocol = protocol;
        this.ip = ipAddress;
        this.snmpVersion = snmpVersion;
        this.oid = oid;
    }

    /**
     * Constructor de la clase
     * @param protocol Protocolo de IP utilizado,es de tipo String,
     * @param ipAddress Dirección de red en IP, es de tipo String,
     * @param port Numero de puerto seleccionado, de tipo String,
     * @param snmpVersion Versión de SNMP, de tipo String,
     * @param oid Identificador de objeto, arrayList de Strings.
     */
    public SNMPv3TargetAddress(String protocol, String ipAddress, String port, String snmpVersion,
            ArrayList<String> oid)
    {
        this.protocol = strings[0];
        this.port = strings[3];
        this.snmpVersion = strings[2];
        this.oid = new ArrayList<String>();
        this.comunity = strings[1];
        this.retries = 2;
        this.timeoutMs = 4000L;
        this.pduType = -96;
        this.protocol = protocol;
        this.ip = ipAddress;
        this.port = port;
        this.snmpVersion = snmpVersion;
        this.oid = oid;

    }

    /**
     * Constructor de la clase con comunidad SNMP
     * @param protocol Protocolo de IP utilizado,es de tipo String,
     * @param ipAddress Dirección de red en IP, es de tipo String,
     * @param port Puerto de comunicación, de tipo String, 
     * @param snmpVersion Versión de SNMP, de tipo String,
     * @param oid Identificador de objeto, arrayList de Strings.
     * @param comunity String 
     */
    public SNMPv3TargetAddress(String protocol, String ipAddress, String port, String snmpVersion,
            ArrayList<String> oid, String comunity)
    {
        this.protocol = strings[19];
        this.port = strings[22];
        this.snmpVersion = strings[21];
        this.oid = new ArrayList<String>();
        this.comunity = strings[20];
        this.retries = 2;
        this.timeoutMs = 4000L;
        this.pduType = -96;
        this.protocol = protocol;
        this.ip = ipAddress;
        this.port = port;
        this.snmpVersion = snmpVersion;
        this.oid = oid;
        this.comunity = comunity;
    }

    /**
     * Metodo de tipo getter lista de objetos oid .
     * @return oid la lista de objetos oid
     */
    public ArrayList<String> getOid()
    {
        return oid;
    }

    /**
     * Metodo de tipo setter de oid
     * @param oid Lista de objetos.
     */
    public void setOid(ArrayList<String> oid)
    {
        this.oid = oid;
    }

    /**
     * Metodo para añadir objetos oid
     * @param oid Objeto oid a añadir
     */
    public void addOid(String oid)
    {
        this.oid.add(oid);
    }

    /**
     * Metodo de tipo getter IP.
     * @return IP de tipo String
     */
    public String getIp()
    {
        return ip;
    }

    /**
     * Metodo de tipo setter IP.
     * @param ip Direccion IP
     */
    public void setIp(String ip)
    {
        this.ip = ip;
    }

    /**
     * Metodo de tipo getter port.
     * @return port de tipo String
     */
    public String getPort()
    {
        return port;
    }

    /**
     * Metodo de tipo setter port.
     * @param port Puerto
     */
    public void setPort(String port)
    {
        this.port = port;
    }

    public String getProtocol()
    {
        return protocol;
    }

    public void setProtocol(String protocol)
    {
        this.protocol = protocol;
    }

    public String getSnmpVersion()
    {
        return snmpVersion;
    }

    public void setSnmpVersion(String snmpVersion)
    {
        this.snmpVersion = snmpVersion;
    }

    public String getComunity()
    {
        return comunity;
    }

    public void setComunity(String comunity)
    {
        this.comunity = comunity;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(strings[4] + protocol);
        sb.append(strings[6] + ip);
        sb.append(strings[5] + port);
        return sb.toString();
    }

    public int getPduType()
    {
        return pduType;
    }

    public void setPduType(int pduType)
    {
        this.pduType = pduType;
    }

    public int getRetries()
    {
        return retries;
    }

    public void setRetries(int retries)
    {
        this.retries = retries;
    }

    public long getTimeoutMs()
    {
        return timeoutMs;
    }

    public void setTimeoutMs(long timeout)
    {
        this.timeoutMs = timeout;
    }

    private static char[] stringToChars(String s1)
    {
        char ac[] = s1.toCharArray();
        if (ac.length == 1)
            ac[0] ^= 'x';
        return ac;
    }

    private static String decodeString(char ac[])
    {
        int i = 0;
        for (int j = ac.length; i < j; i++)
            ac[i] ^= (char) (i % 5 != 0 ? ((i % 5 != 1 ? ((i % 5 != 2) ? ((i % 5 != 3) ? 'x'
                    : '\036') : 'D') : '\002')) : '\020');
        return new String(ac).intern();
    }

}
