// Stands in for the HK board's android.os.EthernetConfig: the network settings that
// InfonNetworkApi hands to info_service and gets back. The project's code reads none of its fields.
package android.os;

public class EthernetConfig {
}
