/*
 * Builds an AWT window for signing in and then pushing a chosen status either to a whole test set,
 * to listed test case ids in a set, or to a set minus listed ids; it also passes sheet coordinates
 * on to a component update. The constructor only creates the containers, and showWindow must
 * follow to create the inputs, wire the listeners and show the frame. Every update button reads
 * the credentials again from the login fields and passes them to a StatusUpdateHelper or SheetsC
 * call. The four update panels only become visible after almSignIn returns true.
 */
package com.melvivik.api;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

public class AwtUI {
  private Frame mainFrame;
  private Label headerLabel;
  private Panel controlPanel;
  private Panel loginPanel;
  private Panel setIdPanel;
  private Panel testCaseIdPanel;
  private Panel excludeTestCaseIdPanel;
  private Panel componentUpdatePanel;
  
  /**
   * One helper instance for the whole window, so sign-in and all three status updates go through
   * the same object.
   */
  StatusUpdateHelper statusUpdateHelper = new StatusUpdateHelper();
  /**
   * Used only by the component update button, which hands it the credentials along with the sheet
   * coordinates.
   */
  SheetsC sheetsC= new SheetsC();

  /**
   * Only builds the empty containers. showWindow must run afterwards to fill and show them.
   */
  public AwtUI(){
     prepareGUI();
  }

  public static void main(String[] args){
	 
   AwtUI  awtUI = new AwtUI();   
   awtUI.showWindow();
  }

  private void prepareGUI(){
     mainFrame = new Frame("ALM Status Update With Steps");
     
     mainFrame.setBackground(new Color(224, 224, 224));
     // Three rows by two columns: the header, the control panel and the component panel.
     mainFrame.setLayout(new GridLayout(3, 2));
     mainFrame.setSize(1300, 750);
     // Closing the window calls System.exit, which ends the whole JVM and not just this frame.
     mainFrame.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent windowEvent){
          System.exit(0);
        }        
     });    
     
     headerLabel = new Label();
     headerLabel.setFont(new Font("Serif", Font.BOLD, 20));
     headerLabel.setAlignment(Label.CENTER);
     
     controlPanel = new Panel();
     // A no-argument GridLayout is one row with a column per component, so the panels added later
     // sit side by side in one row.
     controlPanel.setLayout(new GridLayout());
     
     loginPanel = new Panel();
     loginPanel.setLayout(new FlowLayout());
     
     setIdPanel = new Panel();
     setIdPanel.setLayout(new FlowLayout());
     
     testCaseIdPanel = new Panel();
     testCaseIdPanel.setLayout(new FlowLayout());
     
     excludeTestCaseIdPanel = new Panel();
     excludeTestCaseIdPanel.setLayout(new FlowLayout());
     
     componentUpdatePanel = new Panel();
     componentUpdatePanel.setLayout(new FlowLayout());
  }

  /**
   * All field values are read inside the listeners at click time, not here, so edits made after
   * the window opens are what get sent.
   */
  private void showWindow(){
	  
    // The trailing and leading spaces in these label texts widen the labels and so space out the
    // controls in the FlowLayout rows.
    Label usernameLabel = new Label("User ID          ",Label.RIGHT);
    Label passwordLabel = new Label("         Password    ",Label.LEFT);
    Label testSetIdLabel = new Label("Test Set Id       ",Label.RIGHT);
    Label statusLabel  = new Label("Status          ",Label.LEFT);
    Label testCaseIdsLabel  = new Label("Test Case Ids to Update ",Label.RIGHT);
    Label testcaseIdExcludesLabel  = new Label("Test Case Ids To Exclude  ",Label.RIGHT);
    Label spaceLabel = new Label("     .",Label.RIGHT);
    Label testSetIdLabel1 = new Label("Test Set Id       ",Label.RIGHT);
    Label statusLabel1  = new Label("Status          ",Label.LEFT);
    Label testSetIdLabel2 = new Label("Test Set Id       ",Label.RIGHT);
    Label statusLabel2  = new Label("Status          ",Label.LEFT);
    Label spaceLabel1 = new Label("                                ",Label.RIGHT);
    Label rowLabel  = new Label("Row Value          ",Label.LEFT);
    Label columnLabel = new Label("Column Value          ",Label.LEFT);
    Label sheetIdLabel = new Label("Sheet Id          ",Label.LEFT);
    Label tabNameLabel = new Label(  "Tab Name          ",Label.LEFT);

    final TextField userText = new TextField(20);
    final TextField passwordText = new TextField(20);
    final TextField testSetIdText = new TextField(20);
    final TextField testcaseIdText = new TextField(15);
    final TextField testcaseIdExcludesText = new TextField(15);
    // The echo character only masks what is drawn; getText still returns the typed password, which
    // the handlers read and pass on.
    passwordText.setEchoChar('*');
    // An AWT Choice selects the first item added, so "Passed" is the status sent if the user never
    // changes it.
    final Choice statusList = new Choice();
   
    
    statusList.add("Passed");
    statusList.add("Failed");
    statusList.add("No Run");
    statusList.add("Not Completed");
    
    // Each panel gets its own Choice because an AWT component can have only one parent container,
    // so one list cannot be shared across panels.
    final  Choice statusList1 = new Choice();
   
    
    statusList1.add("Passed");
    statusList1.add("Failed");
    statusList1.add("No Run");
    statusList1.add("Not Completed");
    
    
    final  Choice statusList2 = new Choice();
    statusList2.add("Passed");
    statusList2.add("Failed");
    statusList2.add("No Run");
    statusList2.add("Not Completed");
    
    
    final TextField testSetIdText1 = new TextField(20);
    final TextField testSetIdText2 = new TextField(20);
    final TextField rowText = new TextField(20);
    final TextField colText = new TextField(20);
    final TextField sheetIdText = new TextField(20);
    final TextField tabNameText = new TextField(20);
    
    
    // Defaults for the component update; they are passed on as text, unparsed, so the row stays
    // "3" and the column "C".
    rowText.setText("3");
    colText.setText("C");
    sheetIdText.setText("10mcMOOMwqaU5gZC6alDTq6oVhau_LZFWRqKG8sn3vqk");
    tabNameText.setText("Sheet2");

    Button loginButton = new Button("Sign In");
    Button updateStatusButton= new Button("Update Status By Test Set Id");
    Button updateStatusTestcaseButton= new Button("Update Status By Test Case Id");
    Button updateStatusTestcaseExcludesButton= new Button("Update Status excluding Test Case Ids");
    Button updateComponentButton= new Button("Update Component from Excel");

    loginButton.addActionListener(new ActionListener() {
		  @Override
		  public void actionPerformed(ActionEvent e) {
			  // Both values are trimmed, so input made only of spaces counts as empty and is
			  // rejected.
			  String username=userText.getText().trim();
			  String pwd=passwordText.getText().trim();
			  
			  if(username.isEmpty()||username.equals("") || pwd.isEmpty() ||pwd.equals("")){
				JOptionPane.showMessageDialog(null,"Enter valid username and Password");  
				  return;
			  }
			  
			  // Listener code runs on the AWT event thread, so the window cannot repaint until
			  // almSignIn returns.
			  boolean flag=statusUpdateHelper.almSignIn(username, pwd);
			  if(flag){
				  JOptionPane.showMessageDialog(null,"SignIn Success");
				  // Disabling the login fields after success keeps the update handlers, which read
				  // these fields, using the same credentials that signed in.
				  userText.setEnabled(false);
				  passwordText.setEnabled(false);
				  setIdPanel.setVisible(true);
				  testCaseIdPanel.setVisible(true);	
				  excludeTestCaseIdPanel.setVisible(true);
				  componentUpdatePanel.setVisible(true);
			  }
			  else{
				  JOptionPane.showMessageDialog(null,"SignIn Failed");
			  }
			      
	      }
    });
    
    updateStatusButton.addActionListener(new ActionListener() {
		  @Override
		  public void actionPerformed(ActionEvent e){
			  String username=userText.getText().trim();
			  String pwd=passwordText.getText().trim();
			  String setId=testSetIdText.getText().trim();
			  String status=statusList.getItem(statusList.getSelectedIndex());
			  
			  
			  if(username.isEmpty()||username.equals("") || pwd.isEmpty() ||pwd.equals("")){
				  JOptionPane.showMessageDialog(null,"Enter valid username and Password");
				  return;
			  }
			  
			  if(setId.isEmpty() ||setId.equals("") ){
				  JOptionPane.showMessageDialog(null,"Enter TestSetId");
				  return;
			  }
			  
			  // The count dialog is modal, so the status update starts only after the user
			  // dismisses it.
			  int count = statusUpdateHelper.getTotalTestcases(username, pwd, setId);
			  JOptionPane.showMessageDialog(null,"Total Testcases in Set "+setId+" : " +count);
			  // The boolean from the helper picks which of the two result dialogs is shown.
			  boolean flag=statusUpdateHelper.updateUsingTestSetId(username, pwd, setId, status);
			  if(flag){
				  JOptionPane.showMessageDialog(null,"Results Updated in ALM");
			  }
			  else{
				  JOptionPane.showMessageDialog(null,"Could not update the result to ALM");
			  } 
			   
	      }
  });
    
    updateStatusTestcaseButton.addActionListener(new ActionListener() {
		  @Override
		  public void actionPerformed(ActionEvent e) {			  
			  String username=userText.getText().trim();
			  String pwd=passwordText.getText().trim();
			  String setId=testSetIdText1.getText().trim();
			  String testcaseIds=testcaseIdText.getText().trim();
			  String status=statusList1.getItem(statusList1.getSelectedIndex());
			  
			  if(username.isEmpty()||username.equals("") || pwd.isEmpty() ||pwd.equals("")){
				  JOptionPane.showMessageDialog(null,"Enter valid username and Password");
				  return;
			  }
			  
			  if(setId.isEmpty() ||setId.equals("") || testcaseIds.isEmpty() ||testcaseIds.equals("")){
				  JOptionPane.showMessageDialog(null,"Enter TestSetId and Testcase Id to Update");
				  return;
			  }
			
			  
			  // Ids are split on commas only, with no trimming, so "101, 102" gives "101" and "
			  // 102" with a leading space; String.split drops trailing empty parts, so "101,102,"
			  // still gives two parts.
			  String[] parts =testcaseIds.split(","); 
			  System.out.println("length:"+parts.length);
			  for(int i=0;i<parts.length;i++){
				  System.out.println(i+":"+parts[i]);
			  }
			 // The whole array is passed, including any blank entries the split produced.
			 boolean flag=statusUpdateHelper.updateUsingTestsetAndTestcaseid(username, pwd, setId, parts, status);
			  if(flag){
				  JOptionPane.showMessageDialog(null,"Results Updated in ALM");
			  }
			  else{
				  JOptionPane.showMessageDialog(null,"Could not update the result to ALM");
			  } 
			   
	      }
   });
    
    updateStatusTestcaseExcludesButton.addActionListener(new ActionListener() {
		  @Override
		  public void actionPerformed(ActionEvent e) {
			  String username=userText.getText().trim();
			  String pwd=passwordText.getText().trim();
			  String setId=testSetIdText2.getText().trim();
			  String testcaseIdExcludes=testcaseIdExcludesText.getText().trim();
			  String status=statusList2.getItem(statusList2.getSelectedIndex());
			  
			  if(username.isEmpty()||username.equals("") || pwd.isEmpty() ||pwd.equals("")){
				  JOptionPane.showMessageDialog(null,"Enter valid username and Password");
				  return;
			  }
			  
			  if(setId.isEmpty() ||setId.equals("") || testcaseIdExcludes.isEmpty() ||testcaseIdExcludes.equals("")){
				  JOptionPane.showMessageDialog(null,"Enter TestSetId and Testcase Id to Exclude");
				  return;
			  }
			  
			  // Splits the same way as the update-by-id handler; the resulting count is used both
			  // for the shown total and for the exclusion list.
			  String[] parts =testcaseIdExcludes.split(","); 
			  for(int i=0;i<parts.length;i++){
				  System.out.println(parts[i]);
			  }
			  int newCount = statusUpdateHelper.getTotalTestcases(username, pwd, setId);
			  // The shown total is the set size minus the number of comma-separated entries, for
			  // example 10 cases with "5,7" shows 8; entries are not checked against the set's
			  // contents.
			  newCount = newCount-parts.length;
			  JOptionPane.showMessageDialog(null,"Total Testcases in Set "+setId+" : " +newCount);
			  boolean flag = statusUpdateHelper.updateUsingTestSetIdWithoutTestCase(username, pwd, setId, parts, status);
			  if(flag){
				  JOptionPane.showMessageDialog(null,"Results Updated in ALM");
			  }
			  else{
				  JOptionPane.showMessageDialog(null,"Could not update the result to ALM");
			  } 
			   
	      }
  });
    
    updateComponentButton.addActionListener(new ActionListener() {
		  @Override
		  public void actionPerformed(ActionEvent e) {
			  String username=userText.getText().trim();
			  String pwd=passwordText.getText().trim();
			  String row=rowText.getText().trim();
			  String col=colText.getText().trim();
			  String sheetId=sheetIdText.getText().trim();
			  String tabText=tabNameText.getText().trim();
			  
			  if(username.isEmpty()||username.equals("") || pwd.isEmpty() ||pwd.equals("")){
				  JOptionPane.showMessageDialog(null,"Enter valid username and Password");
				  return;
			  }
			  
			  // The component update needs all four sheet inputs as well as the credentials, and
			  // any one left blank stops the click here.
			  if(row.isEmpty() ||row.equals("") || col.isEmpty() ||col.equals("") || sheetId.isEmpty() ||sheetId.equals("") || tabText.isEmpty() ||tabText.equals("")){
				  JOptionPane.showMessageDialog(null,"Enter Row,Column,SheetId and TabName to Update");
				  return;
			  }
			  // Any exception from updateComponent is caught, so a failure shows two dialogs,
			  // first the fixed failure text and then the exception message.
			  try{
			  sheetsC.updateComponent(sheetId,row,col,tabText,username,pwd);
			  JOptionPane.showMessageDialog(null,"Components Updated in ALM");
			  }catch(Exception e1){
				  JOptionPane.showMessageDialog(null,"Components Updated in ALM Failed");
				  JOptionPane.showMessageDialog(null,e1.getMessage());
			  }
	      }
 });
    

    
    headerLabel.setText("ALM Status Update With Steps"+" V2.0");
    
    

    loginPanel.add(usernameLabel);
    loginPanel.add(userText);
    loginPanel.add(passwordLabel);
    loginPanel.add(passwordText);
    loginPanel.add(spaceLabel);
    loginPanel.add(loginButton);
    
    setIdPanel.add(testSetIdLabel);
    setIdPanel.add(testSetIdText);
    setIdPanel.add(statusLabel);
    setIdPanel.add(statusList);
    setIdPanel.add(updateStatusButton);
    
    testCaseIdPanel.add(testSetIdLabel1);
    testCaseIdPanel.add(testSetIdText1);
    testCaseIdPanel.add(testCaseIdsLabel);
    testCaseIdPanel.add(testcaseIdText);
    testCaseIdPanel.add(statusLabel1);
    testCaseIdPanel.add(statusList1);
    testCaseIdPanel.add(updateStatusTestcaseButton);
    
    
    excludeTestCaseIdPanel.add(testSetIdLabel2);
    excludeTestCaseIdPanel.add(testSetIdText2);
    excludeTestCaseIdPanel.add(testcaseIdExcludesLabel);
    excludeTestCaseIdPanel.add(testcaseIdExcludesText);
    excludeTestCaseIdPanel.add(statusLabel2);
    excludeTestCaseIdPanel.add(statusList2);
    excludeTestCaseIdPanel.add(updateStatusTestcaseExcludesButton);
    
    componentUpdatePanel.add(sheetIdLabel);
    componentUpdatePanel.add(sheetIdText);
    componentUpdatePanel.add(tabNameLabel);
    componentUpdatePanel.add(tabNameText);
    componentUpdatePanel.add(rowLabel);
    componentUpdatePanel.add(rowText);
    componentUpdatePanel.add(columnLabel);
    componentUpdatePanel.add(colText);
    componentUpdatePanel.add(spaceLabel1);
    componentUpdatePanel.add(updateComponentButton);
    
    // The frame's GridLayout fills cells in the order added: header first, then the control panel,
    // then the component panel.
    mainFrame.add(headerLabel);
    controlPanel.add(loginPanel);
    controlPanel.add(setIdPanel);
    controlPanel.add(testCaseIdPanel);
    controlPanel.add(excludeTestCaseIdPanel);
    mainFrame.add(controlPanel);
    mainFrame.add(componentUpdatePanel);
    
    // Update panels stay hidden until sign-in succeeds
    loginPanel.setVisible(true);  
    setIdPanel.setVisible(false);  
    testCaseIdPanel.setVisible(false);  
    excludeTestCaseIdPanel.setVisible(false);  
    componentUpdatePanel.setVisible(false);  
    // The frame is shown last, after every component is added and wired, so it first appears with
    // its full contents.
    mainFrame.setVisible(true);  
  }
}
