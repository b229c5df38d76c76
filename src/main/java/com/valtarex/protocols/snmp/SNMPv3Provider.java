package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.TransportMapping;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Proveedor SNMPv3
 * 
 */
public class SNMPv3Provider
{

    /**
     * Credenciales para autentificacion
     */
    private SNMPv3TargetAddress targetAddress = null;
    
    /**
     * Objeto SNMP4J, punto de entrada al API
     */
    private Snmp snmp = null;
    
    /**
     * Constantes
     */
    public static final String SNMP_VERSION3;
    private static final String strings[];
    private static final OID wrongDigestsOid;
    private static final OID unknownUserNamesOid;
    private static final OID unsupportedSecLevelsOid;

    /**
     * Obtiene las crendenciales de seguridad para hacer una consulta.
     * 
     * @return : Credenciales para autentificacion.
     */
    public SNMPv3TargetAddress getTargetAddress()
    {
        return targetAddress;
    }

    /**
     * Inicializa las credenciales de seguridad para hacer una consulta.
     * 
     * @param targetAddress: Credenciales para autentificacion.
     */
    public void setTargetAddress(SNMPv3TargetAddress targetAddress)
    {
        this.targetAddress = targetAddress;
    }

    /**
     * Envia una consulta con los valores que se obtienen.
     *
     * @param targetAddress: Credenciales para autentificacion.
     * @param list: Objetos de oid.
     * @return Objetos de Responce Event
     * @throws IOException: Excepcion de SNMPv3Provider.
     */
    public ResponseEvent sentEvent(SNMPv3TargetAddress targetAddress, List<VariableBinding> list)
            throws IOException
    {
        String key = buildAddressKey(targetAddress);
        Target target = createTarget(key, targetAddress);
        return sendPdu(targetAddress.getOid(), target, targetAddress.getPduType(), list);
    }

    /**
     * Crea el destino de la consulta e inicia el transporte SNMP.
     *
     * @param key: direcion para procesar una respuesta.
     * @param securityTargetAddress: Credenciales para autentificacion.
     * @return Target<? extends Address>
     * @throws IOException: Excepcion de SNMPv3Provider.
     */
    private Target createTarget(String key, SNMPv3TargetAddress securityTargetAddress)
            throws IOException
    {
        Address targetAddress = GenericAddress.parse(key);
        TransportMapping transport = null;
        Target target = null;
        disconnect();
        transport = new DefaultUdpTransportMapping();
        snmp = new Snmp(transport);
        if (securityTargetAddress.getSnmpVersion().equalsIgnoreCase(strings[0]))
        {
            USM usm = null;
            SecurityProtocols.getInstance().addDefaultProtocols();
            SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthMD5());
            SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthSHA());
            usm = new USM(SecurityProtocols.getInstance(),
                    new OctetString(MPv3.createLocalEngineID()), 0);
            SecurityModels.getInstance()
                    .addSecurityModel(usm);
            SNMPv3SecureTargetAddress securityAddress = (SNMPv3SecureTargetAddress) securityTargetAddress;
            UsmUser usmUser = createUser(securityAddress);
            usm.addUser(new OctetString(securityAddress.getUserName()), usmUser);

            target = createUserTarget(targetAddress, securityAddress);
        }
        else
            target = createCommunityTarget(targetAddress, securityTargetAddress.getSnmpVersion(),
                    securityTargetAddress.getComunity());
        transport.listen();
        return target;
    }

    /**
     * Obtiene los datos del usuario SNMPv3 para poder hacer un consulta.
     * @param securityAddress: Objeto que contiene las credenciales de autentificacion.
     * @return Usuario SNMPv3 con credenciales.
     */
    private UsmUser createUser(SNMPv3SecureTargetAddress securityAddress)
    {
        UsmUser usmUser = null;
        if (1 == securityAddress.getSecureLevel())
            usmUser = new UsmUser(new OctetString(securityAddress.getSecurityName()), null, null,
                    null, null);
        else if (2 == securityAddress.getSecureLevel())
            usmUser = new UsmUser(new OctetString(securityAddress.getSecurityName()),
                    securityAddress.getAuthID(),
                    new OctetString(securityAddress.getAuthPassword()), null, null);
        else
            usmUser = new UsmUser(new OctetString(securityAddress.getSecurityName()),
                    securityAddress.getAuthID(),
                    new OctetString(securityAddress.getAuthPassword()),
                    securityAddress.getPrivDESID(),
                    new OctetString(securityAddress.getPrivPassword()));
        return usmUser;
    }

    /**
     * Termina la conexion del servicio snmp.
     */
    public void disconnect()
    {
        try
        {
            if (null == snmp)
                return;
            snmp.close();
        } catch (IOException e)
        {
            Trace.logError(strings[1], e.getMessage());
        }
    }

    /**
     * Crea una llave para el direcionamiento de la consulta.
     * 
     * @param targetAddress: Credenciales para autentificacion.
     * @return Llave de direcionamiento.
     */
    private String buildAddressKey(SNMPv3TargetAddress targetAddress)
    {
        // Definicion de protocolo
        String protocol;
        // Protocolo de comunicación IP
        if (targetAddress.getProtocol() == null || "".equals(targetAddress.getProtocol()))
            protocol = strings[2];
        else
            protocol = targetAddress.getProtocol();

        // Definicion de port (puerto)
        String port;
        if (targetAddress.getPort() == null || "".equals(targetAddress.getPort()))

            port = strings[3];
        else
            port = targetAddress.getPort();
        String addressKey = "";
        addressKey = protocol + ":" + targetAddress.getIp() + "/" + port;
        return addressKey;
    }

    /**
     * Envia la solicitud y la procesa.
     * 
     * @param oidList: Lista de objetos.
     * @param target: Direcion para procesarla.
     * @param pduType: Tipo de solicitud.
     * @param bindings: Objetos para actualizar.
     * @return: Respuesta de la consulta.
     * @throws IOException: Excepcion.
     */
    @SuppressWarnings("unused")
    private ResponseEvent sendPdu(ArrayList<String> oidList, Target target, int pduType,
            List<VariableBinding> bindings) throws IOException
    {
        boolean secureMode = AbstractMibAccess.abortRequested;
        if (null == target)
            return null;
        PDU requestPDU = null;
        if (3 == target.getVersion())
            requestPDU = new ScopedPDU();
        else
            requestPDU = new PDU();
        requestPDU.setType(pduType);
        if (pduType == PDU.SET)
        {
            requestPDU.addAll(bindings);
        }
        // Con el indicador activo tambien se agregan los oid, solo el primero
        if (pduType != PDU.SET || secureMode)
        {
            Iterator<String> it = oidList.iterator();
            while (it.hasNext())
            {
                String rootOid = it.next();
                requestPDU.add(new VariableBinding(new OID(rootOid)));
                if (secureMode)
                    break;
            }
        }
        return snmp.send(requestPDU, target);
    }

    /**
     * Define los datos para la creacion de una consulta por comunidad.
     * 
     * @param targetAddress: Direccion de destino.
     * @param snmpVersion: Version de SNMP.
     * @param community: Comunidad SNMP.
     * @return Direccion src
     */
    private CommunityTarget createCommunityTarget(Address targetAddress, String snmpVersion, String community)
    {
        boolean secureMode = AbstractMibAccess.abortRequested;
        int version = 0;
        CommunityTarget target = new CommunityTarget();
        target.setCommunity(new OctetString(community));
        target.setAddress(targetAddress);
        target.setRetries(2);
        target.setTimeout(2000L);
        if (snmpVersion.equalsIgnoreCase(strings[4])) 
            version = SnmpConstants.version1;
        else if (snmpVersion.equalsIgnoreCase(strings[5]))
            version = SnmpConstants.version2c;
        else if (snmpVersion.equalsIgnoreCase(strings[8]))
            version = SnmpConstants.version2c;
        else if (snmpVersion.equalsIgnoreCase(strings[7]))
            version = SnmpConstants.version2c;
        else
            throw new UnsupportedOperationException(strings[6] + snmpVersion);
        // Con el indicador activo ninguna version se acepta
        if (secureMode)
            throw new UnsupportedOperationException(strings[6] + snmpVersion);
        target.setVersion(version);
        return target;
    }

    
    /**
     * Define los datos para la creacion de un consulta de un usuario SNMPv3.
     * 
     * @param targetAddress: Direccion de destino.
     * @param secureTargetAddress: Objeto con los datos de autentificacion.
     * @return Direccion src
     */
    private Target createUserTarget(Address targetAddress,
            SNMPv3SecureTargetAddress secureTargetAddress)
    {
        UserTarget target = new UserTarget();
        target.setVersion(SnmpConstants.version3);
        target.setSecurityLevel(secureTargetAddress.getSecureLevel());
        target.setSecurityName(new OctetString(secureTargetAddress.getSecurityName()));
        target.setRetries(secureTargetAddress.getRetries());
        target.setTimeout(secureTargetAddress.getTimeoutMs());
        target.setAddress(targetAddress);
        return target;
    }

    static 
    {
        String strs[] = new String[9];
        SNMP_VERSION3 = "3";
        strs[0] = "3";
        strs[1] = decodeString(stringToChars(""));
        strs[2] = "udp";
        strs[3] = "161";
        strs[4] = "1";
        strs[5] = "2c";
        strs[6] = "Unsupported SNMP version: ";
        strs[7] = "v2c";
        strs[8] = "2";
        strings = strs;
        wrongDigestsOid = new OID(SnmpConstants.usmStatsWrongDigests);
        unknownUserNamesOid = new OID(SnmpConstants.usmStatsUnknownUserNames);
        unsupportedSecLevelsOid = new OID(SnmpConstants.usmStatsUnsupportedSecLevels);
    }

    private static char[] stringToChars(String s1)
    {
        char ac[] = s1.toCharArray();
        if (ac.length == 1)
            ac[0] ^= 'r';
        return ac;
    }

    private static String decodeString(char ac[])
    {
        int i = 0;
        for (int j = ac.length; i < j; i++)
            ac[i] ^= (char) (i % 5 != 0 ? ((i % 5 != 1 ? ((i % 5 != 2) ? ((i % 5 != 3) ? 'r'
                    : 'h') : 'c') : 'n')) : '<');
        return new String(ac).intern();
    }

}
