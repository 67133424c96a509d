/**
 * Lists the events that panels pass to EventsInterface.executeEvent; the panels here send
 * StartConnManually, UpdateCommPorts, FacileEvUSB and FacileEvOffline.
 */
public enum EventsEnum {
	FacileEvCfg,
	FacileEvFWupd,
	FacileEvUSB,
	FacileEvOffline,
	FacileEvRicercaAutomatica,
	StartConnManually,
	UpdateCommPorts,
	FacileEvLoadFile,
	FacileEvLoadDev,
	FacileEvCfgDefault,	
	FacileEvTest,
	FacileEvSaveFile,
	FacileEvSendDev,
	FacileEvGoCfgStart,
	FacileEvFwStart,
	FacileEvRicercaManualeStart,
	InitFWUpdate,
	FacileEvReadRTC,
	FacileEvWriteRTC,
    FacileEvSyncWriteRTC,
    FacileResetMaxDemand
}
