/*
 * An applet that repeats a random count experiment many times and shows the spread of one ratio
 * across the runs. Each run draws N individuals into classes P, Q and R, using probabilities
 * derived from p0 and r0, and stores nQ²/(nP·nR). The top panel (tableau) holds the simulation
 * settings and starts a run. The canvas (dessin) bins the stored values into a histogram drawn
 * off-screen and marks the median, the percentile thresholds and the q0-based reference ratio. The
 * bottom panel (table) lists the class bounds and counts, and changes bins or thresholds without
 * drawing new data.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Random;

public class hw extends Applet{

    final static long serialVersionUID=180206;
    
    dessin D;
    tableau T;
    table TBL;
    
    /**
     * Reads an integer applet parameter and keeps the default r when it is absent or unparsable,
     * then raises the result to at least 1, so "N=0" gives 1.
     */
    private int gparmi(String s,int r) {
	String p;
	p=getParameter(s);
	try { r=Integer.parseInt(p); }
	catch(NumberFormatException e) {}
	catch(NullPointerException e) {}
	if(r<1) r=1;
	return r;
    }
    
    /**
     * Double counterpart of gparmi; negative values are clamped to 0.
     */
    private double gparmd(String s,double r) {
	String p;
	p=getParameter(s);
	try { r=Double.parseDouble(p); }
	catch(NumberFormatException e) {}
	catch(NullPointerException e) {}
	if(r<0.) r=0.;
	return r;
    }
    
    public void init() {
	setFont(new Font("Arial",Font.PLAIN,10));
	int N=gparmi("N",1000);
	int ndec=gparmi("ndec",4);
	int nq2pr=gparmi("nq2pr",500);
	double p0=gparmd("p0",.32);
	double r0=gparmd("r0",.21);
	double s=p0+r0;
	// Example: p0=.8 and r0=.4 give s=1.2, so p0 becomes about .667, r0 about .333 and q0 becomes
	// 0.
	if(s>1.) { // normalise p0 et r0 si leur somme dépasse 1
	    p0/=s;
	    r0/=s;
	}
	double min=gparmd("min",0.);
	double max=gparmd("max",10.);
	double seuil=gparmd("seuil",5.);
	int nclasses=gparmi("nclasses",20);
	
	// The order matters: the dessin constructor reads TBL and T (through majvar and new donnees),
	// so both must exist before D is built.
	T=new tableau(nq2pr,N,p0,r0,ndec);
	TBL=new table(min,max,nclasses,seuil);
	D=new dessin();
	setLayout(new BorderLayout());
	add(T,BorderLayout.NORTH);
	add(D,BorderLayout.CENTER);
	add(TBL,BorderLayout.SOUTH);
    }


    /**
     * Top settings row, whose "simule" button reads every field of both panels, draws a new data
     * set and triggers a redraw.
     */
    protected class tableau extends Panel implements ActionListener{

	final static long serialVersionUID=180206;

	double p0;
	double r0;
	/**
	 * p and r are the per-draw probabilities of classes P and R, squared from the half-split q0;
	 * donnees reads them directly.
	 */
	double p;
	double r;
	int nq2pr;
	int N;
	int arrond;
	double darrond;
	TextField tnq2pr;
	TextField tN;
	TextField tarrondi;
	TextField tp0;
	TextField tr0;
	Label tq0;
	Label tpqr;
	Button simule;
	GridBagLayout gbl;
	GridBagConstraints gbc;

	private Label ajoutlbl(String s) {
	    Label l;
	    l=new Label(s);
	    l.setBackground(Color.lightGray);
	    gbl.setConstraints(l,gbc);
	    add(l);
	    return l;
	}
    
	private TextField ajouttf(int i) {
	    TextField tf;
	    tf=new TextField(Integer.toString(i));
	    gbl.setConstraints(tf,gbc);
	    add(tf);
	    return tf;
	}

	private TextField ajouttfd(double d) {
	    TextField tf;
	    tf=new TextField(Double.toString(d));
	    gbl.setConstraints(tf,gbc);
	    add(tf);
	    return tf;
	}
    
	private Button ajoutb(String s) {
	    Button b;
	    b=new Button(s);
	    b.addActionListener(this);
	    gbl.setConstraints(b,gbc);
	    add(b);
	    return b;
	}

	public tableau(int nq2pr,int N,double p0,double r0,int arrond) {
	    this.nq2pr=nq2pr;
	    this.N=N;
	    this.p0=p0;
	    this.r0=r0;
	    // With the defaults p0=.32 and r0=.21: q0=.47, p=.555²=.308025, r=.445²=.198025, and the
	    // middle share is .49395. Since (p0+q0/2)+(r0+q0/2)=1, p+r never exceeds 1.
	    double q0=1.-p0-r0;
	    p=p0+.5*q0;   // 0 <= q <= 1, 0 <= p <= 1
	    p*=p;
	    r=r0+.5*q0;
	    r*=r;
	    this.arrond=arrond;

	    gbl=new GridBagLayout();
	    gbc=new GridBagConstraints();
	    setLayout(gbl);
	    gbc.fill=GridBagConstraints.BOTH;
	    tN=ajouttf(N);
	    ajoutlbl(" simulations effectuées ");
	    tnq2pr=ajouttf(nq2pr);
	    ajoutlbl(" fois; p0 = ");
	    tp0=ajouttfd(p0);
	    ajoutlbl(" q0 = ");
	    // darrond is only set for a non-negative arrond; sarrondi does not use it otherwise.
	    if(arrond>=0) darrond=Math.pow(10,arrond);
	    tq0=ajoutlbl(sarrondi(1.-p0-r0));
	    tq0.setBackground(Color.white);
	    ajoutlbl(" r0 = ");
	    tr0=ajouttfd(r0);
	    ajoutlbl("; p, q, r = ");
	    tpqr=ajoutlbl(sarrondi(p)+", "+sarrondi(1.-p-r)+", "+sarrondi(r));
	    tpqr.setBackground(Color.white);
	    ajoutlbl("; déc.");
	    tarrondi=ajouttf(arrond);
	    gbc.gridwidth=GridBagConstraints.REMAINDER; // ajout d'un retour à la ligne
	    simule=ajoutb("simule");
	}

	/**
	 * Keeps the previous value i when the text is unparsable or not positive, and writes the
	 * accepted value back into the field.
	 */
	private int getvali(TextField tf,int i) {
	    int j=i;
	    try { i=Integer.parseInt(tf.getText()); }
	    catch(NumberFormatException e) {}

	    if(i<=0) i=j;
	    tf.setText(Integer.toString(i));
	    return i;
	}

	private double getvald(TextField tf,double d) {
	    try { d=new Double(tf.getText()).doubleValue(); }
	    catch(NumberFormatException ex) {}
	    tf.setText(Double.toString(d));
	    return d;
	}

	/**
	 * Rounds half up to arrond decimals; with arrond=2, .308025 becomes floor(30.8025+.5)/100 =
	 * .31. A negative arrond leaves x unrounded.
	 */
	private String sarrondi(double x) {
	    if(arrond>=0) x=Math.floor(x*darrond+.5)/darrond;
	    return Double.toString(x);
	}

	public void actionPerformed(ActionEvent e) {
	    if(e.getSource()==simule) {
		TBL.nclasses=getvali(TBL.tnclasses,TBL.nclasses);
		TBL.max=getvald(TBL.tmax,TBL.max);
		double d=getvald(TBL.tseuil,TBL.seuil);
		if(d>0.&&d<100.) TBL.seuil=d;
		else TBL.tseuil.setText(Double.toString(TBL.seuil));		
 
		// arrondi : prise en compte des "erreurs" courantes
		try { arrond=Integer.parseInt(tarrondi.getText()); }
		catch(NumberFormatException ex) {}
		if(arrond>=0) darrond=Math.pow(10,arrond);

		// N, nq2pr, p and r must all be updated before new donnees() below, because its
		// constructor reads them from T.
		N=getvali(tN,N);
		nq2pr=getvali(tnq2pr,nq2pr);
		arrond=getvali(tarrondi,arrond);
		p0=getvald(tp0,p0);
		p0=Math.min(1.,Math.max(p0,0.));
		r0=getvald(tr0,r0);
		r0=Math.min(1.,Math.max(r0,0.));
		double s=p0+r0;
		if(s>1.) { // normalise p0 et r0 si leur somme dépasse 1, comme init
		    p0/=s;
		    r0/=s;
		}
		tp0.setText(Double.toString(p0));
		tr0.setText(Double.toString(r0));
		double q0=1.-p0-r0;
		tq0.setText(Double.toString(q0));
		p=p0+.5*q0;   // 0 <= q <= 1, 0 <= p <= 1
		p*=p;
		r=r0+.5*q0;
		r*=r;
		tpqr.setText(sarrondi(p)+", "+sarrondi(1.-p-r)+", "+sarrondi(r));
		TBL.ta.setText("SIMULATION EN COURS ...");
		// D.init runs after the new data so that the histogram is emptied and min, max and
		// nclasses are copied again before paint rebins.
		D.don=new donnees();
		D.init();
		D.retrace=true;
		TBL.retrace=true;
		D.repaint();
		TBL.repaint();
	    }
	}

	public String getAppletInfo() {
	    return "hw.java par x. Dupont";
	}
    }

    /**
     * Histogram canvas; it draws into the off-screen image img through g and copies the image to
     * the screen at the end of paint.
     */
    protected class dessin extends Canvas {

	final static long serialVersionUID=180206;

	Image img;
	Graphics g;
	int w;
	int h;
	int hmax;
	int nclasses;
	int nvaleurs;
	int nval;
	int[] histogramme;
	double[] ref;
	double min;
	double max;
	double dv;
	double med;
	double seuil;
	double moy;
	double variance;
	boolean retrace;
	/**
	 * When true, paint redraws and shows the histogram after each value is binned, which animates
	 * the fill; table's Ok clears it for a single final draw.
	 */
	boolean tok;
	String surl;
	String message;
	donnees don;
	
	private void majvar() { // recopie les paramètres de table et tableau
	    min=TBL.min;
	    max=TBL.max;
	    nclasses=TBL.nclasses;
	    seuil=TBL.seuil;
	    nvaleurs=T.nq2pr;
	    nval=T.N;
	}
	
	public dessin() {
	    don=new donnees();
	    // The -1 marker in valeurs[0] tells paint that no simulation has run yet, so the
	    // statistics overlay is skipped.
	    for(int i=0;i<don.valeurs.length;i++) don.valeurs[i]=-1.;
	    tok=true;
	    init();
	}

	/**
	 * ref[i] is the lower bound of class i; with min=0, max=10 and 20 classes, ref[i]=0.5·i.
	 */
	private void init() { // réinitialise histogramme et références, tableaux gardés s'ils sont assez grands
	    majvar();
	    if(histogramme==null||nclasses>histogramme.length) {
		histogramme=new int[nclasses];
		ref=new double[nclasses];
	    }
	    for(int i=0;i<nclasses;i++) {
		histogramme[i]=0;
		ref[i]=min+(max-min)*i/nclasses;
	    }
	    hmax=0;
	}

	public void update(Graphics g) { // elimine l'effacement de l'image par paint
	    paint(g);
	}

	public void message(Graphics g,String s) {
	    g.setColor(Color.black);
	    g.drawString(s,10,10);
	}

	/**
	 * Each bar is pas=w/nclasses pixels wide, with integer division. The tallest bar, hmax, is
	 * scaled to h-100 pixels, which leaves 100 pixels at the top for the text lines.
	 */
	private void painthisto(Graphics g){
	    g.setColor(Color.black);
	    g.drawRect(0,0,w-1,h-1);
	    g.setColor(Color.blue);
 
	    int pas=w/nclasses;
	    double poids=(double)(h-100)/hmax;
	    int i,h;
	    for(i=0;i<nclasses;i++) {
		h=(int)(poids*histogramme[i]);
		g.drawRect(pas*i,this.h-h-1,pas,h+1);
	    }
	    g.setColor(Color.black);
	    h=this.h-(int)(poids*hmax)-1;
	    g.drawString(Integer.toString(hmax),0,h);
	    g.drawLine(20,h,40,h);
	}
	
	public void paint(Graphics graphics) {
	    // The off-screen image is rebuilt whenever the canvas size changes; the table is flagged
	    // as well so that its text is refreshed with the next redraw.
	    if(img==null||w!=getSize().width||h!=getSize().height) {
		w=getSize().width;
		h=getSize().height;
		img=createImage(w,h);
		this.g=img.getGraphics();
		this.g.setColor(Color.white);
		this.g.fillRect(0,0,w,h);
		if(TBL!=null) TBL.retrace=true;
	    }
	    if(retrace) {
		retrace=false;
		int i,j;
		// Only hmax and the totals are reset here; the counts must already have been zeroed by
		// init before retrace is set.
		hmax=0;
		g.setColor(Color.white);
		g.fillRect(0,0,w,h);
		variance=0.;
		moy=0.;
		med=0.;
		dv=0.;
		for(i=0;i<don.valeurs.length;i++) {
		    dv=don.valeurs[i];
		    moy+=dv;
		    variance+=dv*dv;
		    // Only values in [min,max) are binned. The scan stops at the first bound above dv, and
		    // the decrement selects the class below it: dv=3.2 stops at ref[7]=3.5 and goes to
		    // class 6. ref[0]=min makes j at least 1 before the decrement.
		    if(dv>=min&&dv<max) {
			j=0;
			while(j<nclasses&&dv>=ref[j])j++;
			histogramme[--j]++;
			if(histogramme[j]>hmax) hmax=histogramme[j];
		    }
		    if(tok) {
			g.setColor(Color.white); // effacement espace utilisé seulement
			g.fillRect(0,0,w,h);
			painthisto(g);
			graphics.drawImage(img,0,0,this);
		    }
		}
		tok=true;
		moy/=don.valeurs.length;
		variance=variance/don.valeurs.length-moy*moy;
	    }
	    g.setColor(Color.black);
	    g.drawRect(0,0,w-1,h-1);
	    // The values are sorted in place before the median and thresholds are read, so later
	    // paints see them sorted.
	    if(don.valeurs[0]!=-1.) {
		g.setColor(Color.white);
		g.fillRect(0,0,w,h);
		painthisto(g);
		int i;
		qsort(0,don.valeurs.length-1);
		// For 500 values i=249 and the median is the mean of indices 249 and 250; for 501 values
		// it is index 250.
		i=don.valeurs.length/2-1;
		if(don.valeurs.length%2==0) med=(don.valeurs[i]+don.valeurs[i+1])/2.;
		else med=don.valeurs[i+1];
		g.drawString("médiane = "+med,50,20);
		g.drawString("moyenne = "+T.sarrondi(moy)+" variance = "+variance,50,10);
		int x;
		g.setColor(Color.yellow);
		x=(int)((med-min)*w/(max-min)); // attention chaque méthode de Graphics manipule des int
		g.drawLine(x,0,x,h);
		// seuils
		i=(int)(don.valeurs.length*seuil/100.)-1;
		int j=don.valeurs.length-i-1;
		if(i<0) i=0;
		if(j>=don.valeurs.length) j=don.valeurs.length-1;
		double s1=don.valeurs[i];
		double s2=don.valeurs[j];
		g.setColor(Color.red);
		x=(int)((s1-min)*w/(max-min));
		g.drawLine(x,0,x,h);
		x=(int)((s2-min)*w/(max-min));
		g.drawLine(x,0,x,h);
		double q0=1.-T.p0-T.r0;
		double ratio=q0*(q0/(T.p0*T.r0));
		x=(int)((ratio-min)*w/(max-min));
		g.setColor(Color.green);
		g.drawLine(x,0,x,h);
		g.setColor(Color.black);
		g.drawString("q0^2 / p0 q0 = "+ratio,50,40);
		g.drawString("seuils à "+seuil+"% : "+s1+"; "+s2,50,30);
		g.drawString(Double.toString(min),5,h-2);
		String s=Double.toString(max);	
		g.drawString(s,w-s.length()*8,h-2);
	    }
	    graphics.drawImage(img,0,0,this);
	}

	/**
	 * Quicksort of don.valeurs between inclusive indices, using the middle element as pivot;
	 * strict comparisons stop both scans on values equal to the pivot, and each swap moves both
	 * indices forward.
	 */
	private void qsort(int b_d,int h_d) { // le pivot doit etre a droite ou gauche des valeurs égales au pivot passé en critère ...
	    int l=b_d;
	    int r=h_d;
	    if(h_d>b_d) {
		double pivot=don.valeurs[(b_d+h_d)/2];
		while(l<=r) { 
		    while(l<h_d&&don.valeurs[l]<pivot) l++; // <= pivot ça boucle
		    while(r>b_d&&don.valeurs[r]>pivot) r--;
		    if(l<=r) {
			double temp=don.valeurs[l];
			don.valeurs[l]=don.valeurs[r];
			don.valeurs[r]=temp;
			l++;
			r--;
		    }
		}
		if(b_d<r) qsort(b_d,r);
		if(l<h_d) qsort(l,h_d);
	    }
	}
    }


    /**
     * Bottom panel: class count, max and threshold fields, an Ok button that re-bins the current
     * data, and a text area listing classes and counts.
     */
    protected class table extends Panel implements ActionListener{

	final static long serialVersionUID=180206;

	TextArea ta;
	boolean retrace;
	int nclasses;
	double min,max;
	double seuil;
	TextField tnclasses;
	TextField tmax;
	TextField tseuil;
	Button ok;

	GridBagLayout gbl;
	GridBagConstraints gbc;

	private Label ajoutlbl(String s) {
	    Label l;
	    l=new Label(s);
	    l.setBackground(Color.lightGray);
	    gbl.setConstraints(l,gbc);
	    return l;
	}
    
	private TextField ajouttf(int i) {
	    TextField tf;
	    tf=new TextField(Integer.toString(i));
	    gbl.setConstraints(tf,gbc);
	    add(tf);
	    return tf;
	}

	private TextField ajoutd(double d) {
	    TextField tf;
	    tf=new TextField(Double.toString(d));
	    gbl.setConstraints(tf,gbc);
	    return tf;
	}

	public table(double mi,double ma,int nc,double seuil) {
	    min=mi;
	    max=ma;
	    nclasses=nc;
	    this.seuil=seuil;
	    gbl=new GridBagLayout();
	    gbc=new GridBagConstraints();
	    setLayout(gbl);
	    setBackground(Color.lightGray);
	    gbc.fill=GridBagConstraints.HORIZONTAL;
	    gbc.weightx=1.0;
	    add(tnclasses=ajouttf(nclasses));
	    gbl.setConstraints(tnclasses,gbc);
	    add(ajoutlbl(" classes; max = "));
	    add(tmax=ajoutd(max));
	    add(ajoutlbl(" seuil = "));
	    add(tseuil=ajoutd(seuil));
	    add(ajoutlbl(" % "));
	    add(ok=new Button("Ok"));
	    ok.addActionListener(this);
	    gbc.gridwidth=GridBagConstraints.REMAINDER;
	    gbl.setConstraints(ok,gbc);
	    add(ta=new TextArea("",3,50,2));
	    gbc.gridwidth=GridBagConstraints.REMAINDER;
	    gbc.gridheight=GridBagConstraints.REMAINDER;
	    gbl.setConstraints(ta,gbc);
	    retrace=false;
	}
	
	/**
	 * Writes one tab-separated row of half-open class bounds [a;b[ and a second row of counts,
	 * taken from D's arrays, which init sizes to at least nclasses.
	 */
	public void paint(Graphics g) {
	    if(retrace) {
		retrace=false;
		String s="";
		for(int i=0;i<nclasses;i++)
		    s+="["+T.sarrondi(D.ref[i])+";"+T.sarrondi(D.min+(D.max-D.min)*(i+1)/D.nclasses)+"[\t";
		s+="\n";
		for(int i=0;i<nclasses;i++) s+=Integer.toString(D.histogramme[i])+"\t";
		ta.setText(s);
	    }
	}

	private int getvali(TextField tf,int i) {
	    int j=i;
	    try { i=Integer.parseInt(tf.getText()); }
	    catch(NumberFormatException e) {}
	    if(i<=0) i=j;
	    tf.setText(Integer.toString(i));
	    return i;
	}

	private double getvald(TextField tf,double d) {
	    try { d=new Double(tf.getText()).doubleValue(); }
	    catch(NumberFormatException ex) {}
	    tf.setText(Double.toString(d));
	    return d;
	}
	
	/**
	 * A threshold is accepted only strictly between 0 and 100. The fields are updated before
	 * D.init because majvar copies them from here; the data set is kept, only the binning and the
	 * marks change.
	 */
	public void actionPerformed(ActionEvent e) {
	    if(e.getSource()==ok) {
		nclasses=getvali(tnclasses,nclasses);
		max=getvald(tmax,max);
		double d=getvald(tseuil,seuil);
		if(d>0.&&d<100.) seuil=d;
		else tseuil.setText(Double.toString(seuil));		

		D.init();
		D.tok=false;
		D.retrace=true;
		D.repaint();
		retrace=true;
		repaint();
	    }
	}
    }


    /**
     * One simulated data set, built entirely in the constructor from T's current N, nq2pr, p and
     * r.
     */
    protected class donnees {
        
	final static long serialVersionUID=180206;
	
	double[] valeurs;

	public donnees() {
	    int nq2pr=T.nq2pr;
	    int N=T.N;
	    Random rand=new Random();
	    double dv;
	    valeurs=new double[nq2pr];
	    for(int je=0;je<nq2pr;je++) {
		int nR=0;
		int nP=0;
		for(int i=0;i<N;i++) {
		    // A single uniform draw picks the class: below p gives P, above 1-r gives R, and the
		    // rest gives Q. Because p+r ≤ 1, the two ranges do not overlap.
		    dv=rand.nextDouble(); //[0., 1.[
		    if(dv<T.p) nP++;
		    else if(dv>1.-T.r) nR++;
		}
		int nQ=N-nP-nR;		
		// A run with no P or no R draws divides by a double zero, giving Infinity, or NaN when nQ
		// is also zero. The products are taken in double, so a large N does not overflow.
		valeurs[je]=(double)nQ*nQ/((double)nP*nR);
	    }
	}
    }
    
    /**
     * Runs the applet in a window, with arguments of the form NAME=VALUE (for example N=500)
     * serving as its parameters; init is called here because no browser calls it.
     */
    public static void main(String[] args) {
	hw ph=new hw();
	ph.setStub(new page(args));
	ph.init();
	ph.start();
	Frame f=new Frame("hw");
	f.addWindowListener(new fermer());
	f.add(ph);
	f.setSize(800,400);
	f.setVisible(true);
    }

    protected final static class fermer extends WindowAdapter {
	public void windowClosing(WindowEvent e) {
	    System.exit(0);
	}
    }

    /**
     * Only getParameter carries data; the other stub methods return fixed values.
     */
    protected final static class page implements AppletStub { // tient lieu de la page : <param> = arguments NOM=VALEUR
	String[] args;
	public page(String[] args) {
	    this.args=args;
	}
	public String getParameter(String name) { // null si absent : gparmi et gparmd gardent leur défaut
	    // The first argument starting with the name followed by '=' wins, and the required '='
	    // keeps "N" from matching "nq2pr=...".
	    for(String a:args)
		if(a.startsWith(name+"=")) return a.substring(name.length()+1);
	    return null;
	}
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return null; }
	public URL getCodeBase() { return null; }
	public AppletContext getAppletContext() { return null; }
	public void appletResize(int width,int height) {}
    }
}
