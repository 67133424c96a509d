public enum PagesEnum {
	Intro,
	ConnectionTypeWnd,
	ConnectionMode,
	LoadTest, 
	CommPortSelection,
	MeasurementWnd,
	Settings,
	MenuSaveSend,
	
	FacilePageFWupdCfg,
	FacilePageConnectionType,
	FacilePageFWupdate,
	
	/**
	 * Data-reception page.
	 */
	FacilePageConnectionRicMan,	//Pagina Ricezione dati
	FacilePageConnectionRicAut,
	FacilePageTest,
	FacilePageMenuSaveSend,
	FacilePageCfg1,
	TESTPAGE,
}
