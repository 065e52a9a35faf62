/*
 * Builds and drives the main Swing window of a networked chess client: a board panel hosting a
 * UserInterface, rank and file labels, a column of captured-piece icons, a list of other clients,
 * a chat console and a two-column table of moves. User actions flow from event handlers into the
 * ChessClient (name, invite, chat, move, resign, draw). The public methods such as addMove,
 * addEatenPeace, receivedNewMove, console and selectOpponentAndLockList are the entry points that
 * push updates back into the window. The constructor must run initComponents before touching any
 * widget, and it opens the connection itself. initBoard resets the move table, captured pieces and
 * board for each game, and it must run before enableBoard or receivedNewMove, which use the
 * UserInterface it creates.
 */
package chess.client.gui;

import chess.client.comm.ChessClient;
import chess.client.comm.Protocol;
import chess.client.logic.peace.Bishop;
import chess.client.logic.peace.Knight;
import chess.client.logic.peace.Pawn;
import chess.client.logic.peace.Peace;
import chess.client.logic.peace.Queen;
import chess.client.logic.peace.Rook;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Image;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.DefaultCaret;

import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The application's main frame.
 */
public class ChessClientGUIView extends FrameView {

    /**
     * Values held in connectionState. sendMsg treats any value other than CONNECTED as not
     * connected, and connect() builds a new client only while the state equals DISCONNECTED.
     */
    private static final int DISCONNECTED = 0;
    private static final int CONNECTED = 1;
    /**
     * Set to CONNECTED by connect() right after the client is started. It is reset to DISCONNECTED
     * only when the server address is changed; the window-closing handler leaves it as it is.
     */
    private int connectionState = DISCONNECTED;
    /**
     * Created by connect(). The handlers for name, invite, resign, draw and move call it directly,
     * so the connect() call in the constructor must have run before any of them fires.
     */
    private ChessClient client;
    /**
     * Board component for the current game, replaced on each initBoard call; receivedNewMove and
     * enableBoard forward to it.
     */
    private UserInterface ui;
    /**
     * True when this client plays white. It is decided by initBoard's color argument, and
     * addEatenPeace uses it to choose which half of the captured column each colour fills.
     */
    private boolean isWhite;
    /**
     * Mirrors the last value given to enableBoard, so sendMsg can tell whether the board is
     * currently disabled.
     */
    private boolean boardEnabled = true;
    /**
     * Cursor to the next cell of the moves table. The column alternates between 0 for white and 1
     * for black, and the row grows by one after each black move. initBoard resets both to 0.
     */
    private int movesTableRow;
    private int movesTableCol;
    /**
     * The ten row panels of the captured-piece column pnl, indexed from 0 at the top to 9 at the
     * bottom. The constructor fills this list, and initBoard empties each panel without removing
     * it from the list.
     */
    private List<JPanel> eatenPeacesGUI = new ArrayList<JPanel>();
    /**
     * Model behind tblMoves. clearMovesTable replaces it with a fresh model, so code must read
     * this field each time rather than keep an older reference.
     */
    private DefaultTableModel table;
    /**
     * Pieces already drawn in the captured column, used to skip a piece that is reported more than
     * once.
     */
    private List<Peace> eatenPeacesLst = new ArrayList<Peace>();
    /**
     * Host that connect() passes to ChessClient. It starts as the local machine and is changed
     * from the File menu.
     */
    private String serverIP = "localhost";

    public ChessClientGUIView(SingleFrameApplication app) {
        super(app);

        // initComponents creates every widget used below, so it has to run first.
        initComponents();
        // The model installed by initComponents is replaced here by a plain two-column model, and
        // initBoard replaces it again through clearMovesTable.
        table = new DefaultTableModel();
        tblMoves.setModel(table);
        table.addColumn("White");
        table.addColumn("Black");
        getFrame().setTitle("ChessChat");

        // closes the client connection when the window is closing.
        getFrame().addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent e) {
                // The null check covers a close that happens before connect() has created the
                // client.
                if (client != null) {
                    client.closeConnection();
                }
            }
        });

        // Labels on the sides of the board
        yPanel.setLayout(new GridLayout(8, 1));
        // Ranks run from 8 at the top down to 1 at the bottom in an 8-by-1 grid. These labels are
        // fixed and are not flipped when playing black.
        for (int i = 8; i > 0; i--) {
            yPanel.add(new JLabel(String.valueOf(i)));
        }
        xPanel.setLayout(new GridLayout(1, 8));
        // Character codes 65 to 72 give the file letters A to H, left to right in a 1-by-8 grid.
        for (int i = 65; i < (65 + 8); i++) {
            xPanel.add(new JLabel(String.valueOf((char) i)));
        }

        // Every session starts as white with a fresh board until a later initBoard call picks the
        // colour.
        isWhite = true;
        initBoard("white");
        // The game menu stays disabled until lockUpdateName turns it on; enablePanel changes only
        // pnlMenu's direct children.
        enablePanel(pnlMenu, false);

        // With ALWAYS_UPDATE the caret follows appended text even when the append happens off the
        // event dispatch thread.
        DefaultCaret caret = (DefaultCaret) txtConsole.getCaret();
        caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);

        // The connection is opened here, before the captured-piece slots below exist.
        connect();

        // The GroupLayout that initComponents gave pnl is replaced by a 10-row grid. Rows 0 to 4
        // and rows 5 to 9 hold the two colours' captured pieces, one row per piece type.
        pnl.setLayout(new GridLayout(10, 1));
        for (int i = 0; i < 10; i++) {
            JPanel p = new JPanel();
            eatenPeacesGUI.add(p);
            pnl.add(p);
        }
        // Invalidating and repainting makes the new empty rows take part in the next layout pass.
        pnl.invalidate();
        pnl.repaint();
    }

    /**
     * Adds the new eaten peace to the panels located on the sides of the
     * screen.
     *
     * @param p new eaten peace.
     */
    public void addEatenPeace(Peace p) {
        // Images are loaded from the classpath folder /resources/ by file name, for example
        // PawnWhite.png.
        String res = "/resources/";
        ImageIcon icon = null;
        // Duplicates, as judged by Peace's equals, are ignored, so a piece reported twice gets one
        // icon.
        if (eatenPeacesLst.contains(p)) {
            return;
        } else {
            // The piece is recorded before its type is checked. A Peace of any type other than the
            // five tested below is therefore stored but gets no icon.
            eatenPeacesLst.add(p);
        }

        // Repeated code
        if (p instanceof Pawn) {
            if (p.isWhitePeace()) {
                icon = getResizedImage(this.getClass().getResource(res + "PawnWhite.png"));
                if (isWhite) {
                    // The half is chosen by comparing the piece colour with isWhite, so the same
                    // captured piece lands on opposite halves in the two players' windows.
                    eatenPeacesGUI.get(9).add(new JLabel(icon));
                } else {
                    eatenPeacesGUI.get(0).add(new JLabel(icon));
                }
            } else {
                icon = getResizedImage(this.getClass().getResource(res + "PawnBlack.png"));
                if (isWhite) {
                    eatenPeacesGUI.get(0).add(new JLabel(icon));
                } else {
                    eatenPeacesGUI.get(9).add(new JLabel(icon));
                }
            }
        } else if (p instanceof Knight) {
            if (p.isWhitePeace()) {
                icon = getResizedImage(this.getClass().getResource(res + "KnightWhite.png"));
                if (isWhite) {
                    eatenPeacesGUI.get(8).add(new JLabel(icon));
                } else {
                    eatenPeacesGUI.get(1).add(new JLabel(icon));
                }
            } else {
                icon = getResizedImage(this.getClass().getResource(res + "KnightBlack.png"));
                if (isWhite) {
                    eatenPeacesGUI.get(1).add(new JLabel(icon));
                } else {
                    eatenPeacesGUI.get(8).add(new JLabel(icon));
                }
            }
        } else if (p instanceof Bishop) {
            if (p.isWhitePeace()) {
                icon = getResizedImage(this.getClass().getResource(res + "BishopWhite.png"));
                if (isWhite) {
                    eatenPeacesGUI.get(7).add(new JLabel(icon));
                } else {
                    eatenPeacesGUI.get(2).add(new JLabel(icon));
                }
            } else {
                icon = getResizedImage(this.getClass().getResource(res + "BishopBlack.png"));
                if (isWhite) {
                    eatenPeacesGUI.get(2).add(new JLabel(icon));
                } else {
                    eatenPeacesGUI.get(7).add(new JLabel(icon));
                }
            }
        } else if (p instanceof Rook) {
            if (p.isWhitePeace()) {
                icon = getResizedImage(this.getClass().getResource(res + "RookWhite.png"));
                if (isWhite) {
                    eatenPeacesGUI.get(6).add(new JLabel(icon));
                } else {
                    eatenPeacesGUI.get(3).add(new JLabel(icon));
                }
            } else {
                icon = getResizedImage(this.getClass().getResource(res + "RookBlack.png"));
                if (isWhite) {
                    eatenPeacesGUI.get(3).add(new JLabel(icon));
                } else {
                    eatenPeacesGUI.get(6).add(new JLabel(icon));
                }
            }
        } else if (p instanceof Queen) {
            if (p.isWhitePeace()) {
                icon = getResizedImage(this.getClass().getResource(res + "QueenWhite.png"));
                if (isWhite) {
                    eatenPeacesGUI.get(5).add(new JLabel(icon));
                } else {
                    eatenPeacesGUI.get(4).add(new JLabel(icon));
                }
            } else {
                icon = getResizedImage(this.getClass().getResource(res + "QueenBlack.png"));
                if (isWhite) {
                    eatenPeacesGUI.get(4).add(new JLabel(icon));
                } else {
                    eatenPeacesGUI.get(5).add(new JLabel(icon));
                }
            }
        }
        // The column may already be showing, so the new label is laid out and drawn now.
        pnl.revalidate();
        pnl.repaint();
    }

    /**
     * Resizes the image provided to the size 2/3 of the original.
     * @param url of the image to be resized.
     * @return reference to the new scaled image.
     */
    private ImageIcon getResizedImage(URL url) {
        // The original image is loaded first to read its size.
        ImageIcon icon = new ImageIcon(url);
        // Width and height are each scaled to two thirds with integer division, so a 64-pixel side
        // becomes 128 / 3 = 42 and a 60-pixel side becomes 40.
        int new_w = (2 * icon.getIconWidth()) / 3;
        int new_h = (2 * icon.getIconHeight()) / 3;
        Image img = icon.getImage();
        Image newimg = img.getScaledInstance(new_w, new_h, java.awt.Image.SCALE_SMOOTH);
        // The scaled Image is wrapped in a new icon, and that icon is what the caller places in a
        // JLabel.
        icon = new ImageIcon(newimg);
        return icon;
    }

    /* Adds a client name to the list of connected (available) clients.
     * 
     * @param clientName
     */
    public void addToClientsList(String clientName) {
        // The model is the DefaultListModel set in initComponents, so the cast holds.
        DefaultListModel lm = (DefaultListModel) lstClients.getModel();
        // Existing and empty names are skipped, so sending the same roster again leaves one entry
        // per name.
        if (!lm.contains(clientName) && !clientName.isEmpty()) {
            lm.addElement(clientName);
        }
    }

    /**
     * Erases all clients from list.
     */
    public void emptyClientList() {
        DefaultListModel lm = (DefaultListModel) lstClients.getModel();
        // Removing every element also drops the list selection, which the invite handler and
        // sendNewMove read to find the opponent.
        lm.removeAllElements();
    }

    /**
     * Updates the textArea with the text given as parameter.
     * @param msg
     */
    public void console(String msg) {
        // Empty messages are dropped so no blank lines appear, but whitespace-only text is still
        // printed.
        if (msg.isEmpty()) {
            return;
        }
        txtConsole.append(msg + "\n");
        // Moving the caret to the end of the document scrolls the console to the newest line.
        txtConsole.setCaretPosition(txtConsole.getDocument().getLength());
    }

    /**
     * Add the string in the next free cell in the table of moves.
     *
     * @param move is its one parameter.
     */
    public void addMove(String move) {
        // A blank row is added before the first white move and before every black move, so the
        // model stays one empty row ahead. The first call adds row 0 and writes cell (0,0). The
        // second adds row 1 and writes (0,1). The third writes (1,0) into that row without adding
        // one. The fourth adds row 2 and writes (1,1).
        if (movesTableRow == 0 || movesTableCol == 1) {
            table.addRow(new Object[]{"", ""});
        }
            table.setValueAt(move, movesTableRow, movesTableCol);
        // After black's column the cursor wraps to column 0 of the next row; after white's it
        // moves on to column 1.
        if (movesTableCol == 1) {
            movesTableCol = 0;
            movesTableRow++;
        } else {
            movesTableCol++;
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated form code: it creates every widget, wires each button and text field to its
        // handler, and lays the widgets out with GroupLayout.
        mainPanel = new javax.swing.JPanel();
        txtClientName = new javax.swing.JTextField();
        btnUpdateName = new javax.swing.JButton();
        pnlMenu = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        lstClients = new javax.swing.JList();
        txtMsg = new javax.swing.JTextField();
        btnSend = new javax.swing.JButton();
        btnInvite = new javax.swing.JButton();
        btnResign = new javax.swing.JButton();
        btnOfferDraw = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jScrollPane3 = new javax.swing.JScrollPane();
        tblMoves = new javax.swing.JTable();
        jScrollPane2 = new javax.swing.JScrollPane();
        txtConsole = new javax.swing.JTextArea();
        boardPanel = new javax.swing.JPanel();
        lblConnectionState = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        xPanel = new javax.swing.JPanel();
        yPanel = new javax.swing.JPanel();
        pnl = new javax.swing.JPanel();
        menuBar = new javax.swing.JMenuBar();
        javax.swing.JMenu fileMenu = new javax.swing.JMenu();
        menuChangeServerIP = new javax.swing.JMenuItem();
        javax.swing.JMenuItem exitMenuItem = new javax.swing.JMenuItem();
        jButton1 = new javax.swing.JButton();

        mainPanel.setName("mainPanel"); // NOI18N

        // Widget texts are looked up by key in the framework's ResourceMap for this class, so the
        // labels come from resource files rather than from literals here.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(chess.client.gui.ChessClientGUIApp.class).getContext().getResourceMap(ChessClientGUIView.class);
        txtClientName.setText(resourceMap.getString("txtClientName.text")); // NOI18N
        txtClientName.setName("txtClientName"); // NOI18N
        // Pressing Enter in the name field sends the name the same way the update button does.
        txtClientName.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtClientNameActionPerformed(evt);
            }
        });

        btnUpdateName.setText(resourceMap.getString("btnUpdateName.text")); // NOI18N
        btnUpdateName.setName("btnUpdateName"); // NOI18N
        btnUpdateName.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnUpdateNameActionPerformed(evt);
            }
        });

        pnlMenu.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        pnlMenu.setName("pnlMenu"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        lstClients.setModel(new javax.swing.DefaultListModel());
        lstClients.setName("lstClients"); // NOI18N
        jScrollPane1.setViewportView(lstClients);

        txtMsg.setText(resourceMap.getString("txtMsg.text")); // NOI18N
        txtMsg.setName("txtMsg"); // NOI18N
        // Pressing Enter in the message field sends the chat line, as the Send button does.
        txtMsg.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtMsgActionPerformed(evt);
            }
        });

        btnSend.setText(resourceMap.getString("btnSend.text")); // NOI18N
        btnSend.setName("btnSend"); // NOI18N
        btnSend.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSendActionPerformed(evt);
            }
        });

        btnInvite.setText(resourceMap.getString("btnInvite.text")); // NOI18N
        btnInvite.setName("btnInvite"); // NOI18N
        btnInvite.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnInviteActionPerformed(evt);
            }
        });

        btnResign.setText(resourceMap.getString("btnResign.text")); // NOI18N
        btnResign.setName("btnResign"); // NOI18N
        btnResign.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnResignActionPerformed(evt);
            }
        });

        btnOfferDraw.setText(resourceMap.getString("btnOfferDraw.text")); // NOI18N
        btnOfferDraw.setName("btnOfferDraw"); // NOI18N
        btnOfferDraw.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOfferDrawActionPerformed(evt);
            }
        });

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        jScrollPane3.setName("jScrollPane3"); // NOI18N

        // This model has two read-only columns. The constructor and clearMovesTable later replace
        // it with DefaultTableModel instances, whose cells are editable by default.
        tblMoves.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "White", "Black"
            }
        ) {
            // canEdit is indexed by column, so it needs one entry per column of this model.
            boolean[] canEdit = new boolean [] {
                false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        tblMoves.setName("tblMoves"); // NOI18N
        jScrollPane3.setViewportView(tblMoves);
        // Resizing is switched off on the column model built for this first table model.
        tblMoves.getColumnModel().getColumn(0).setResizable(false);
        tblMoves.getColumnModel().getColumn(1).setResizable(false);

        jScrollPane2.setName("jScrollPane2"); // NOI18N

        // The console cannot be edited or focused; within this class text reaches it through
        // console().
        txtConsole.setColumns(12);
        txtConsole.setEditable(false);
        txtConsole.setRows(5);
        txtConsole.setFocusable(false);
        txtConsole.setName("txtConsole"); // NOI18N
        jScrollPane2.setViewportView(txtConsole);

        // pnlMenu stacks a caption, the client list and Invite. Below them, Resign sits over the
        // moves table and Draw over the console, side by side. The message field and Send sit at
        // the bottom.
        GroupLayout pnlMenuLayout = new GroupLayout(pnlMenu);
        pnlMenu.setLayout(pnlMenuLayout);
        pnlMenuLayout.setHorizontalGroup(
            pnlMenuLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlMenuLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlMenuLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 351, Short.MAX_VALUE)
                    .addComponent(btnInvite, GroupLayout.DEFAULT_SIZE, 351, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, pnlMenuLayout.createSequentialGroup()
                        .addComponent(txtMsg, GroupLayout.DEFAULT_SIZE, 293, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnSend))
                    .addComponent(jLabel1)
                    .addGroup(pnlMenuLayout.createSequentialGroup()
                        .addGroup(pnlMenuLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(jScrollPane3, 0, 0, Short.MAX_VALUE)
                            .addComponent(btnResign, GroupLayout.DEFAULT_SIZE, 152, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(pnlMenuLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 193, Short.MAX_VALUE)
                            .addComponent(btnOfferDraw, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 193, Short.MAX_VALUE))))
                .addContainerGap())
        );
        pnlMenuLayout.setVerticalGroup(
            pnlMenuLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlMenuLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnInvite)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlMenuLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnResign)
                    .addComponent(btnOfferDraw))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlMenuLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 222, Short.MAX_VALUE)
                    .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 222, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlMenuLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnSend)
                    .addComponent(txtMsg, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // The etched border marks out the board area.
        boardPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        boardPanel.setName("boardPanel"); // NOI18N

        // This layout only reserves a preferred 498 by 466 area, and initBoard swaps in a
        // BorderLayout holding the UserInterface.
        GroupLayout boardPanelLayout = new GroupLayout(boardPanel);
        boardPanel.setLayout(boardPanelLayout);
        boardPanelLayout.setHorizontalGroup(
            boardPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 498, Short.MAX_VALUE)
        );
        boardPanelLayout.setVerticalGroup(
            boardPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 466, Short.MAX_VALUE)
        );

        lblConnectionState.setText(resourceMap.getString("lblConnectionState.text")); // NOI18N
        lblConnectionState.setName("lblConnectionState"); // NOI18N

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        xPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        xPanel.setName("xPanel"); // NOI18N

        // The placeholder gaps given to xPanel and yPanel only size them until the constructor
        // replaces their layouts with label grids.
        GroupLayout xPanelLayout = new GroupLayout(xPanel);
        xPanel.setLayout(xPanelLayout);
        xPanelLayout.setHorizontalGroup(
            xPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 498, Short.MAX_VALUE)
        );
        xPanelLayout.setVerticalGroup(
            xPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 26, Short.MAX_VALUE)
        );

        yPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        yPanel.setName("yPanel"); // NOI18N

        GroupLayout yPanelLayout = new GroupLayout(yPanel);
        yPanel.setLayout(yPanelLayout);
        yPanelLayout.setHorizontalGroup(
            yPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 25, Short.MAX_VALUE)
        );
        yPanelLayout.setVerticalGroup(
            yPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 466, Short.MAX_VALUE)
        );

        // The raised border frames the captured-piece column.
        pnl.setBorder(javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED));
        pnl.setName("pnl"); // NOI18N

        // pnl reserves a 66-pixel-wide column here, which the constructor turns into the 10-row
        // captured-piece grid.
        GroupLayout pnlLayout = new GroupLayout(pnl);
        pnl.setLayout(pnlLayout);
        pnlLayout.setHorizontalGroup(
            pnlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 66, Short.MAX_VALUE)
        );
        pnlLayout.setVerticalGroup(
            pnlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 466, Short.MAX_VALUE)
        );

        // The top row holds the name caption, name field, update button and connection label.
        // Under it sit the rank labels, the board with the file labels below it, and the captured
        // column. The game menu panel runs down the right side at full height.
        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(GroupLayout.Alignment.LEADING, mainPanelLayout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtClientName, GroupLayout.PREFERRED_SIZE, 224, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnUpdateName, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
                        .addGap(4, 4, 4)
                        .addComponent(lblConnectionState))
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(yPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(xPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(boardPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(pnl, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)))
                .addGap(6, 6, 6)
                .addComponent(pnlMenu, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        // Vertically, the menu panel stretches over the whole height while the board, rank labels
        // and captured column share the growing middle row.
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(pnlMenu, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel2)
                            .addComponent(txtClientName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(lblConnectionState)
                            .addComponent(btnUpdateName))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(boardPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(yPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(pnl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(xPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        menuChangeServerIP.setText(resourceMap.getString("menuChangeServerIP.text")); // NOI18N
        menuChangeServerIP.setName("menuChangeServerIP"); // NOI18N
        // Changing the server address reconnects through menuChangeServerIPActionPerformed.
        menuChangeServerIP.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuChangeServerIPActionPerformed(evt);
            }
        });
        fileMenu.add(menuChangeServerIP);

        // The exit item takes the "quit" action from the framework's ActionMap for this view.
        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(chess.client.gui.ChessClientGUIApp.class).getContext().getActionMap(ChessClientGUIView.class, this);
        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        jButton1.setText(resourceMap.getString("jButton1.text")); // NOI18N
        jButton1.setName("jButton1"); // NOI18N

        // Installs mainPanel and the menu bar into the FrameView's frame.
        setComponent(mainPanel);
        setMenuBar(menuBar);
    }// </editor-fold>//GEN-END:initComponents

    private void btnSendActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSendActionPerformed
        sendMsg();
    }//GEN-LAST:event_btnSendActionPerformed

    /**
     * Sends the message in the textfield "txtMsg".
     */
    private void sendMsg() {
        // Chat is sent only while connectionState says connected; otherwise the user is told in
        // the console.
        if (connectionState == CONNECTED) {
            String msg = txtMsg.getText();
            // Whitespace-only text is not sent, while text that passes is echoed and sent
            // untrimmed.
            if (!msg.trim().isEmpty()) {
                console("You: " + txtMsg.getText());
                client.sendMsg(txtMsg.getText());
                // Clearing the field after sending keeps the same text from being sent twice by a
                // second Enter.
                txtMsg.setText("");
                // Sending a chat line also re-enables the board if it was disabled.
                if (!boardEnabled) {
                    enableBoard(true);
                }
            }
        } else {
            console("You are not connected");
        }
    }

    private void btnUpdateNameActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnUpdateNameActionPerformed
        // An empty name is refused locally, and any other text, including spaces only, is sent as
        // it is.
        if (txtClientName.getText().isEmpty()) {
            console("Invalid name");
        } else {
            client.sendMyName(txtClientName.getText());
        }
    }//GEN-LAST:event_btnUpdateNameActionPerformed

    /**
     * Connects to the server at the current server address.
     */
    private void connect() {
        // A call while already connected only logs a message, so switching servers must reset the
        // state to DISCONNECTED first, as menuChangeServerIPActionPerformed does.
        if (connectionState == DISCONNECTED) {
            // The view passes itself to the new client along with the host and Protocol.MAIN_PORT.
            client = new ChessClient(serverIP, Protocol.MAIN_PORT, this);
            client.start();
            // The state is marked connected as soon as start() returns, not when the server
            // answers.
            connectionState = CONNECTED;
        } else {
            console("Already connected");
        }
    }

    /**
     * Disables the button for changing the name and enables the menu panel.
     */
    public void lockUpdateName() {
        // After this call the update button is off, and the invite, resign, draw and chat controls
        // in pnlMenu become usable.
        btnUpdateName.setEnabled(false);
        enablePanel(pnlMenu, true);
    }

    private void btnInviteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnInviteActionPerformed
        // The invite goes to whichever client is selected in the list; with nothing selected,
        // nothing is sent.
        String c = (String) lstClients.getSelectedValue();
        if (c != null) {
            client.sendInvite(c);
        }
    }//GEN-LAST:event_btnInviteActionPerformed

    private void btnResignActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnResignActionPerformed
        // After resigning, the client list is unlocked so another opponent can be picked.
        client.resign();
        console("You resigned");
        unlockList();
    }//GEN-LAST:event_btnResignActionPerformed

    private void btnOfferDrawActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOfferDrawActionPerformed
        // Only the request is sent here; the board and the client list are left unchanged.
        client.offerDraw();
        console("Draw offer sent");
    }//GEN-LAST:event_btnOfferDrawActionPerformed

    private void txtClientNameActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtClientNameActionPerformed
        if (txtClientName.getText().isEmpty()) {
            console("Invalid name");
        } else {
            client.sendMyName(txtClientName.getText());
        }
    }//GEN-LAST:event_txtClientNameActionPerformed

    private void txtMsgActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtMsgActionPerformed
        sendMsg();
    }//GEN-LAST:event_txtMsgActionPerformed

    private void menuChangeServerIPActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuChangeServerIPActionPerformed
        // showInputDialog returns null on Cancel, which leaves the address and connection
        // untouched; an empty entry is ignored the same way.
        String str = JOptionPane.showInputDialog(null, "Server IP Address:", serverIP);
        if (str != null && !str.isEmpty()) {
            JOptionPane.showMessageDialog(null, "Server IP address updated to " + str, "Sucess", JOptionPane.INFORMATION_MESSAGE);
            serverIP = str;
            // The old connection is closed and the state reset so connect() builds a new client
            // for the new host.
            client.closeConnection();
            connectionState = DISCONNECTED;
            connect();
            // The name in the field is sent again over the new connection, with the same
            // empty-name check as the update button.
            if (txtClientName.getText().isEmpty()) {
                console("Invalid name");
            } else {
                client.sendMyName(txtClientName.getText());
            }
        }
    }

    /**
     * Asks the user whether to accept the opponent's draw offer and sends
     * the answer to the server.
     */
    public void offerDrawQuestion() {
        // The dialog also offers Cancel and can be closed; in those cases no answer is sent.
        int answer = JOptionPane.showConfirmDialog(getFrame(), "Opponent wants to draw. Accept draw offer?");
        if (answer == JOptionPane.YES_OPTION) {
            client.sendDrawReponse("yes");
            // Accepting unlocks the opponent list, while refusing leaves it as it is.
            unlockList();
        } else if (answer == JOptionPane.NO_OPTION) {
            client.sendDrawReponse("no");
        }
    }

    /**
     * Send the move to the server, addressed to the selected opponent.
     *
     * @param x1,y1,x2,y2 are the coordinates of the move.
     */
    public void sendNewMove(int x1, int y1, int x2, int y2) {
        // The opponent is taken from the selected list entry, which selectOpponentAndLockList pins
        // during a game; with no selection the move is dropped.
        String c = (String) lstClients.getSelectedValue();
        if (c != null) {
            client.sendMove(c, x1, y1, x2, y2);
        }
    }

    /**
     * Moves the peace located in the coordinates (x1,y1) to the coordinates
     * (x2,y2).
     *
     * @param x1,y1,x2,y2 are the coordinates of the peace to move.
     */
    public void receivedNewMove(int x1, int y1, int x2, int y2) {
        // The move is applied to the current board through UserInterface.move, so initBoard must
        // already have created ui.
        ui.move(x1, y1, x2, y2);
    }

    /**
     * Initializes the board for a new game.
     *
     * @param color the color that he will use in this game.
     */
    public void initBoard(String color) {
        System.out.println("INITIATING BORD");
        // Resetting the cursor puts the first move of the new game at row 0, column 0 of the fresh
        // table.
        movesTableRow = 0;
        movesTableCol = 0;
        clearMovesTable();
        // The captured-pieces column starts empty; the constructor calls this before its slots exist.
        eatenPeacesLst.clear();
        for (JPanel slot : eatenPeacesGUI) {
            slot.removeAll();
        }
        pnl.repaint();
        // The previous game's board component is removed before the new UserInterface is built.
        boardPanel.removeAll();
        // Any colour string other than exactly "white" makes this client black.
        if (color.equals("white")) {
            isWhite = true;
        } else {
            isWhite = false;
        }
        ui = new UserInterface(this, isWhite);
        // BorderLayout.CENTER lets the board fill the panel, and repaint plus revalidate apply the
        // swap to a panel that may already be showing.
        boardPanel.setLayout(new BorderLayout());
        boardPanel.add(ui, BorderLayout.CENTER);
        boardPanel.repaint();
        boardPanel.revalidate();
    }

    /**
     * Updates label that indicates connection state (connected/disconnected)
     *
     * @param newState of the connection.
     */
    public void updateConnectionState(String newState) {
        // The text is shown exactly as the caller passes it.
        lblConnectionState.setText(newState);
    }

    /**
     * Enables or disables the board and its moves.
     *
     * @param enable
     */
    public void enableBoard(boolean enable) {
        // The flag is stored first so sendMsg sees the new state. The board panel's direct
        // children are then switched, and the same flag is passed to ui.enableMoves.
        boardEnabled = enable;
        enablePanel(boardPanel, enable);
        System.out.println("Setting board to: " + enable);
        ui.enableMoves(enable);
    }

    /**
     * Sets the state of all the components of panel 'pnl' to state 'enable'
     *
     * @param pnl panel to enable/disable
     * @param enable
     */
    private void enablePanel(JPanel pnl, boolean enable) {
        // Only direct children change, so nested components keep their state unless a child passes
        // the flag on itself.
        for (Component c : pnl.getComponents()) {
            c.setEnabled(enable);
        }
    }

    /**
     * Selects the value (User name) specified on the first parameter in the
     * clients list, and after that locks the list, preventing the user from
     * modifying its value.
     *
     * @param oppenent, is the Client's name that represents his Opponent in the
     * current game.
     */
    public void selectOpponentAndLockList(String oppenent) {
        // The opponent is selected and scrolled into view, then the list is disabled so that the
        // selection sendNewMove reads cannot change during the game. A name that is unknown or
        // empty changes nothing.
        DefaultListModel lm = (DefaultListModel) lstClients.getModel();
        if (lm.contains(oppenent) && !oppenent.isEmpty()) {
            lstClients.setSelectedValue(oppenent, true);
            lstClients.setEnabled(false);
        }
    }

    /**
     * Unlock the clients list, allowing the user to select the value.
     */
    public void unlockList() {
        // Enabling the list keeps the current selection, so the last opponent stays highlighted
        // until the user picks another.
        lstClients.setEnabled(true);
    }

    /**
     * Erases every move in the table of moves.
     */
    private void clearMovesTable() {
        // A new model drops every row at once. Both the table and the table field point to it
        // afterwards, so later addMove calls write into the new model.
        table = new DefaultTableModel();
        table.addColumn("White");
        table.addColumn("Black");
        tblMoves.setModel(table);
        tblMoves.invalidate();
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel boardPanel;
    private javax.swing.JButton btnInvite;
    private javax.swing.JButton btnOfferDraw;
    private javax.swing.JButton btnResign;
    private javax.swing.JButton btnSend;
    private javax.swing.JButton btnUpdateName;
    private javax.swing.JButton jButton1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JLabel lblConnectionState;
    /**
     * Holds String names in a DefaultListModel; the selected entry is the opponent for invites and
     * moves.
     */
    private javax.swing.JList lstClients;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JMenuItem menuChangeServerIP;
    /**
     * The captured-piece column; the constructor replaces its layout with a 10-row grid.
     */
    private javax.swing.JPanel pnl;
    private javax.swing.JPanel pnlMenu;
    private javax.swing.JTable tblMoves;
    private javax.swing.JTextField txtClientName;
    /**
     * Chat and status console, written through console().
     */
    private javax.swing.JTextArea txtConsole;
    private javax.swing.JTextField txtMsg;
    private javax.swing.JPanel xPanel;
    private javax.swing.JPanel yPanel;
    // End of variables declaration//GEN-END:variables
}
