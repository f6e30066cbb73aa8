/*
 * Serves the search page for stored dictionary models, which are kept as XSD bytes, and the
 * actions linked from it: zip export, JSON field listing, raw XSD download and deletion. The GET
 * search handler builds its filters from URL parameters, falling back to session attributes and
 * then to defaults, and writes the result back to the session. The POST search also stores its
 * filters in the session, so a later plain GET of the page resumes the last search. Deletion
 * flushes matching cache entries and redirects to the GET search with a flashed message, which
 * that handler keeps in the model.
 */
package it.selvalia.mydictionary.controller;

import com.google.gson.Gson;

import it.selvalia.mydictionary.controller.command.RicercaCommand;
import it.selvalia.mydictionary.controller.validator.RicercaValidator;
import it.selvalia.mydictionary.domain.dto.DynamicMessageDto;
import it.selvalia.mydictionary.domain.dto.MessagesDto;
import it.selvalia.mydictionary.domain.dto.ModelloDto;
import it.selvalia.mydictionary.domain.po.MyDictionaryModello;
import it.selvalia.mydictionary.pagination.Page;
import it.selvalia.mydictionary.schema.MyDictionarySchemaUtil;
import it.selvalia.mydictionary.schema.MypSchemaImpl;
import it.selvalia.mydictionary.service.ModelloService;
import it.selvalia.mydictionary.utils.SessionVariables;
import it.selvalia.portal.varnish.service.CacheOperationsService;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nu.xom.Builder;
import nu.xom.Nodes;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

@Controller("ricercaController")
public class RicercaController {
	@Autowired
    private ModelloService modelloService;
	/**
	 * Used in this controller only by cancella, to drop cached pages for a deleted model.
	 */
	@Autowired
	CacheOperationsService cacheOperationsMyDictionaryService;

	@InitBinder("ricercaCommand")
	protected void initBinder(WebDataBinder binder) {
		binder.setValidator(new RicercaValidator());
	}

	/**
	 * A POST with action=ricerca starts a fresh search, sorted ascending by codice.
	 */
	@RequestMapping(value = {"/ricerca.html"}, method = {RequestMethod.POST}, params = "action=ricerca")
    public ModelAndView showRicerca(@Validated @ModelAttribute("ricercaCommand") RicercaCommand ricercaCommand,
    		BindingResult result, SessionStatus status, HttpServletRequest request){
    	ModelAndView mav = new ModelAndView();
    	// Page 1 is forced whatever page was submitted, so results for the new filters start from
    	// the first page.
    	ricercaCommand.setPage(1);
		Page<ModelloDto> modelloDtoPage =
				modelloService.getModelloPage(ricercaCommand.getCode_fullTextSearch(), ricercaCommand.getDesc_fullTextSearch(),
											  ricercaCommand.getPage(), ricercaCommand.getPageSize(),"asc","codice");
    	mav.setViewName("ricerca");
        mav.addObject("modelloDtoPage", modelloDtoPage);
        
        
        //salvo i filtri in sessione
		request.getSession().setAttribute(SessionVariables.RICERCA_PG, ricercaCommand.getPage());
		request.getSession().setAttribute(SessionVariables.RICERCA_PG_SIZE, ricercaCommand.getPageSize());
		request.getSession().setAttribute(SessionVariables.RICERCA_CODE_F_SEARCH, ricercaCommand.getCode_fullTextSearch());
		request.getSession().setAttribute(SessionVariables.RICERCA_DESC_F_SEARCH, ricercaCommand.getDesc_fullTextSearch());
		
		//resetto il form command
    	status.setComplete();
    	return mav;
    }
	/**
	 * A POST with action=esporta loads every model matching the two filters, without paging, and
	 * streams them as one zip entry per model named codice.xsd, with the stored description
	 * written into each schema.
	 */
	@RequestMapping(value = {"/ricerca.html"}, method = {RequestMethod.POST}, params = "action=esporta")
    public void scaricaTutto(@Validated @ModelAttribute("ricercaCommand") RicercaCommand ricercaCommand,
    		BindingResult result, SessionStatus status, HttpServletRequest request,
    		HttpServletResponse response) throws Exception{
    	List<MyDictionaryModello> modelliList = modelloService.getModelli(ricercaCommand.getCode_fullTextSearch(), ricercaCommand.getDesc_fullTextSearch());

    	// The headers are set after the zip stream is wrapped but before any byte is written,
    	// since they cannot be changed once the response is committed.
    	ZipOutputStream zout = new ZipOutputStream(response.getOutputStream());
    	response.setContentType("application/zip");
		response.setHeader("Cache-Control", "no-cache");
		// The file name is a timestamp to the minute followed by _mydic_export.zip.
		response.setHeader("Content-disposition", "attachment; filename=\"" + new SimpleDateFormat("yyyyMMdd_HHmm").format(new Date()) + "_mydic_export.zip\"");
    	for (MyDictionaryModello modello : modelliList) {
    		// Two models with the same codice would make putNextEntry throw a ZipException for the
    		// duplicate entry name; calling putNextEntry also closes the previous entry.
    		ZipEntry ze = new ZipEntry(modello.getCodice() + ".xsd");
            zout.putNextEntry(ze);
            //parser senza risoluzione delle entità esterne
            SAXReader reader = new SAXReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document document = reader.read(new StringReader(new String(modello.getModello(), "UTF-8")));
            // If the schema already has the description annotation, its appinfo content is
            // replaced with the description from the database, so the exported file always carries
            // the current value.
            Node node = document.selectSingleNode("//xs:annotation[@id='description']/xs:appinfo");
            if (node != null) {
            	((Element) node).clearContent();
            	((Element) node).addCDATA(modello.getDescrizione());
            } else {
            	// Otherwise a new annotation is built; the text nodes only add indentation so the
            	// output stays readable.
            	Element annotation = DocumentHelper.createElement("xs:annotation");
            	annotation.addAttribute("id", "description");
            	annotation.addText("\n        ");
            	annotation.addElement(new QName("appinfo", new Namespace("xs", "http://www.w3.org/2001/XMLSchema"))).addCDATA(modello.getDescrizione());
            	annotation.addText("\n    ");
            	// The list from elements() is backed by the root element, so the inserts at 0 and
            	// 1 place the annotation and a blank-line text before all existing children.
            	List<Node> elements = document.getRootElement().elements(); 
            	elements.add(0, annotation);
            	elements.add(1, DocumentHelper.createText("\n\n    "));
            }
            // The whole document is serialized and encoded as UTF-8 into the current entry.
            zout.write(document.asXML().getBytes("UTF-8"));
        }
    	zout.flush();
    	// close() finishes the archive by writing its central directory; without it the downloaded
    	// zip could not be opened.
    	zout.close();
    	status.setComplete();
    }
	
    /**
     * Returns the fields of one model as JSON: the XSD is parsed without external entities, its
     * includes are collected, and complex types and render overrides are gathered from all those
     * documents before they are merged into one schema.
     */
    @RequestMapping(value = {"/get.html"}, method = {RequestMethod.GET})
    public void get(HttpServletRequest request, HttpServletResponse response,
    		@RequestParam(required=true) String codice) throws Exception {
		MyDictionaryModello modello = this.modelloService.getByCodice(codice);
    	
        String xsd = new String(modello.getModello(), "UTF-8");
        //parser senza risoluzione delle entità esterne
        XMLReader xmlReader = XMLReaderFactory.createXMLReader();
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Builder builder = new Builder(xmlReader);
        // The second argument is the base URI, passed as null.
        nu.xom.Document doc = builder.build(xsd, null);
        List<nu.xom.Document> docs = MyDictionarySchemaUtil.extractIncludes(doc, this.modelloService);
		// Both maps are built from the separate documents before merging, and the complex types
		// are then passed to mergeDocuments as well as to the schema object.
		Map<String, Nodes> cTypes = MyDictionarySchemaUtil.getComplextTypes(docs);
		Map<String, nu.xom.Element> renderOverride = MyDictionarySchemaUtil.getRenderOverrides(docs);
    	
    	nu.xom.Document docRes = MyDictionarySchemaUtil.mergeDocuments(docs, cTypes);
    	MypSchemaImpl schema = new MypSchemaImpl(docRes, codice, cTypes, renderOverride);
    	
        Gson gson = new Gson();
        String out = gson.toJson(schema.getFields(""));
        response.setContentType("application/json;charset=UTF-8");
		response.setHeader("Cache-Control", "no-cache");
        response.getOutputStream().write(out.getBytes("UTF-8"));
        response.getOutputStream().flush();
        response.getOutputStream().close();
    }
    
    /**
     * Sends the stored bytes unchanged, so unlike the zip export no description is injected.
     */
    @RequestMapping(value = {"/scarica.html"}, method = {RequestMethod.GET})
    public void scarica(HttpServletRequest request, HttpServletResponse response,
    		@RequestParam(required=true) String codice) throws Exception {
    	MyDictionaryModello modello = this.modelloService.getByCodice(codice);
    	
        response.setContentType("application/xml");
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Content-disposition", "attachment; filename=\"" + modello.getCodice() + ".xsd\"");
        response.getOutputStream().write(modello.getModello());
        response.getOutputStream().flush();
        response.getOutputStream().close();
    }
    
    @RequestMapping(value = {"/cancella.html"}, method = {RequestMethod.POST})
    public String cancella(HttpServletRequest request, HttpServletResponse response,
    		@RequestParam(required=true) String codice, RedirectAttributes attrs) throws Exception {
		MessagesDto messagesDto = new MessagesDto();
    	this.modelloService.deleteByCodice(codice);
    	// codice is appended to the pattern as is, so any regex metacharacters in it take part in
    	// the match.
    	this.cacheOperationsMyDictionaryService.flushString("mydictionary(.*)" + codice);
		messagesDto.getInformationMessages().add(new DynamicMessageDto("myDict.messages.deleteModelloOk", new Object[]{}));
		// A flash attribute survives the redirect and reaches the GET search, which keeps it
		// instead of adding an empty one.
		attrs.addFlashAttribute("messagesDto", messagesDto);
		return "redirect:/ricerca.html";
    }

	/**
	 * Each filter comes from its URL parameter if present, otherwise from the session, otherwise
	 * from a default: page 1, size 20, empty code and description filters.
	 */
	@RequestMapping(value = {"/ricerca.html"}, method = {RequestMethod.GET})
    public ModelAndView showRicerca(HttpServletRequest request,
    		@RequestParam(required=false) Boolean forceClear,
    		@RequestParam(required=false) String pg,
    		@RequestParam(required=false) String pgSize,
    		@RequestParam(required=false) String code_fSearch,
    		@RequestParam(required=false) String desc_fSearch,
    		@RequestParam(required=false) String cod, Model model){
    	ModelAndView mav = new ModelAndView();
    	RicercaCommand ricercaCommand = new RicercaCommand();
    	MessagesDto messagesDto = new MessagesDto();
    	
    	// forceClear removes the stored filters, so any filter not given on the URL falls back to
    	// its default.
    	if((forceClear!=null) && (forceClear.booleanValue())){
    		request.getSession().removeAttribute(SessionVariables.RICERCA_PG);
    		request.getSession().removeAttribute(SessionVariables.RICERCA_PG_SIZE);
    		request.getSession().removeAttribute(SessionVariables.RICERCA_CODE_F_SEARCH);
    		request.getSession().removeAttribute(SessionVariables.RICERCA_DESC_F_SEARCH);
    	}
		
    	//imposto i filtri utilizzati/ultimamente utilizzati
    	setFilters(request, pg, pgSize, code_fSearch, desc_fSearch, ricercaCommand);
    	
    	//ricerco
		Page<ModelloDto> modelloDtoPage = 
				modelloService.getModelloPage(ricercaCommand.getCode_fullTextSearch(), ricercaCommand.getDesc_fullTextSearch(),
											  ricercaCommand.getPage(), ricercaCommand.getPageSize(),"asc","codice");
    	mav.setViewName("ricerca");
        mav.addObject("modelloDtoPage", modelloDtoPage);
        
        // A message flashed by a redirect here (cancella, inserimento) is already in the model and is kept.
        if (!model.containsAttribute("messagesDto")) {
        	mav.addObject("messagesDto", messagesDto);
        }
        
        // Added without a name, the command is exposed under the name Spring derives from its
        // class, "ricercaCommand", the same name the binder and the POST handlers use.
        mav.addObject(ricercaCommand);
        return mav;
    }
	
	/*****************************************
	 * UTILITY
	 *****************************************/
	private void setFilters(HttpServletRequest request, String pg, String pgSize, String code_fSearch, String desc_fSearch, RicercaCommand ricercaCommand){
		Object session_pg = request.getSession().getAttribute(SessionVariables.RICERCA_PG);
		Object session_pg_size = request.getSession().getAttribute(SessionVariables.RICERCA_PG_SIZE);
		Object session_code_f_search = request.getSession().getAttribute(SessionVariables.RICERCA_CODE_F_SEARCH);
		Object session_desc_f_search = request.getSession().getAttribute(SessionVariables.RICERCA_DESC_F_SEARCH);
		
		setFilter_page(request, pg, session_pg, ricercaCommand);
		setFilter_pageSize(request, pgSize, session_pg_size, ricercaCommand);
		setFilter_code_fSearch(request, code_fSearch, session_code_f_search, ricercaCommand);
		setFilter_desc_fSearch(request, desc_fSearch, session_desc_f_search, ricercaCommand);
	}
	
	/**
	 * The NullPointerException comes from toString() on a missing session value when no pg is on
	 * the URL. For example, pg=abc gives 1 through NumberFormatException, and no pg with 3 in the
	 * session gives 3.
	 */
	private void setFilter_page(HttpServletRequest request, String request_pg, Object session_pg, RicercaCommand ricercaCommand){
		try{ 
			//se non specificato il filtro sulla URL allora ...
	    	if(request_pg  == null){
	    		//reperisco dalla sessione
	    		ricercaCommand.setPage(Integer.parseInt(session_pg.toString()));
	    	} else {
	    		//...reperisco dalla url
	    		ricercaCommand.setPage(Integer.parseInt(request_pg));
	    	}
		} catch (NullPointerException e){ 
			//non ho valorizzato in sessione
			ricercaCommand.setPage(1);
		} catch (NumberFormatException e){ 
			//se il parametro passato non è un numero, imposto default
			ricercaCommand.setPage(1);
		} 
    	//aggiorno la sessione col nuovo filtro
		request.getSession().setAttribute(SessionVariables.RICERCA_PG, ricercaCommand.getPage());
	}
	
	/**
	 * Works like setFilter_page, with 20 as the default when neither the URL nor the session gives
	 * a valid number.
	 */
	private void setFilter_pageSize(HttpServletRequest request, String request_pgSize, Object session_pg_size, RicercaCommand ricercaCommand){
		try {
			//se non specificato il filtro sulla URL allora ...
	    	if(request_pgSize  == null){
	    		//reperisco dalla sessione
	    		ricercaCommand.setPageSize(Integer.parseInt(session_pg_size.toString()));
	    	} else {
	    		//...reperisco dalla url
	    		ricercaCommand.setPageSize(Integer.parseInt(request_pgSize));
	    	}
		} catch(NullPointerException e) {
			ricercaCommand.setPageSize(20);
		} catch (NumberFormatException e) {
			//se il parametro passato non è un numero, imposto default
			ricercaCommand.setPageSize(20);
		}
		//aggiorno la sessione col nuovo filtro
		request.getSession().setAttribute(SessionVariables.RICERCA_PG_SIZE, ricercaCommand.getPageSize());
	}
	
	/**
	 * No parsing happens here, so only a missing session value can fail, giving an empty filter;
	 * an empty URL parameter is kept as an empty string.
	 */
	private void setFilter_code_fSearch(HttpServletRequest request, String code_fSearch, Object session_code_f_search, RicercaCommand ricercaCommand){
		try{
			//se non specificato il filtro sulla URL allora ...
	    	if(code_fSearch == null){
	    		//reperisco dalla sessione
	    		ricercaCommand.setCode_fullTextSearch(session_code_f_search.toString());
	    	} else {
	    		//...reperisco dalla url
	    		ricercaCommand.setCode_fullTextSearch(code_fSearch);
	    	}
		} catch(NullPointerException e){
			//assenza di valore in sessione
			ricercaCommand.setCode_fullTextSearch("");
		}
	    //aggiorno la sessione col nuovo filtro
		request.getSession().setAttribute(SessionVariables.RICERCA_CODE_F_SEARCH, ricercaCommand.getCode_fullTextSearch());
	}
	
	/**
	 * Same rules as setFilter_code_fSearch, applied to the description filter.
	 */
	private void setFilter_desc_fSearch(HttpServletRequest request, String desc_fSearch, Object session_desc_f_search, RicercaCommand ricercaCommand){
		try {
			//se non specificato il filtro sulla URL allora ...
	    	if(desc_fSearch == null){
	    		//reperisco dalla sessione
	    		ricercaCommand.setDesc_fullTextSearch(session_desc_f_search.toString());
	    	} else {
	    		//...reperisco dalla url
	    		ricercaCommand.setDesc_fullTextSearch(desc_fSearch);
	    	}
		} catch(NullPointerException e){
			//assenza di valore in sessione
			ricercaCommand.setDesc_fullTextSearch("");
		}
	    //aggiorno la sessione col nuovo filtro
		request.getSession().setAttribute(SessionVariables.RICERCA_DESC_F_SEARCH, ricercaCommand.getDesc_fullTextSearch());
	}
	
}
